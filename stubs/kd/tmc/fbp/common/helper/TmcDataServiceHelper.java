/*
 * Stand-in for the foundation library's data service over the in-memory store. The fields lists
 * are not needed there: whole records are loaded.
 */
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

/**
 * Loads whole records from the in-memory store and saves into it; the cache-named methods read the
 * store directly, with no cache kept.
 */
public class TmcDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return MemoryStore.load(entity, pk);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return MemoryStore.query(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return MemoryStore.load(entity, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject record = MemoryStore.load(entity, pk);
            if (record != null) {
                records.put(pk, record);
            }
        }
        return records;
    }

    public static void save(DynamicObject[] records) {
        MemoryStore.save(records);
    }
}
