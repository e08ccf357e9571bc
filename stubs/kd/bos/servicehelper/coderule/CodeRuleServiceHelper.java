/*
 * Stand-in for the host platform's code-rule service: a rule exists when the store holds a
 * code-rule record (bos_coderule) whose bizobject is the entity.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class CodeRuleServiceHelper {

    public static boolean isExist(String entity, DynamicObject dataObject, String orgId) {
        return !MemoryStore.query("bos_coderule", new QFilter[]{new QFilter("bizobject", "=", entity)}).isEmpty();
    }
}
