/*
 * Stand-in for the host platform's save service, writing to the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] records) {
        MemoryStore.save(records);
    }
}
