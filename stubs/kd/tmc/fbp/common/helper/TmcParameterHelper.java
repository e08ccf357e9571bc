/*
 * Stand-in for the foundation library's application parameters, read from parameter records
 * (tmc_parameter: app, org, key, value) in the store; false when none is there.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class TmcParameterHelper {

    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        return MemoryStore.query("tmc_parameter", new QFilter[]{new QFilter("app", "=", appId),
                new QFilter("org", "=", orgId), new QFilter("key", "=", key)})
                .stream().anyMatch(parameter -> parameter.getBoolean("value"));
    }
}
