/*
 * Looks up the existing tmbrm_access_bank records for a set of bank categories and keys them by
 * category and country. Callers can use this map to tell which category and country pairs already
 * have an access bank.
 */
package kd.tmc.tmbrm.common.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>
 *     准入行清单生成辅助类
 * </p>
 */
public class AccessBankGenerateHelper {

    /**
     * 查询银行类别已存在的准入行清单，key 为“银行类别id_国家地区id”，无国家地区时为 0
     */
    public static Map<String, DynamicObject> getExsitAccessBankMap(Set<Long> bankSettingIds, QFilter filter) {
        Map<String, DynamicObject> accessBankMap = new HashMap<>();
        // An empty id set returns an empty map without running a query.
        if (EmptyUtil.isEmpty(bankSettingIds)) {
            return accessBankMap;
        }
        // A null extra filter leaves only the category filter; otherwise both filters must hold.
        QFilter[] filters = filter == null ? new QFilter[]{new QFilter("banksetting", "in", bankSettingIds)}
                : new QFilter[]{new QFilter("banksetting", "in", bankSettingIds), filter};
        for (DynamicObject accessBank : QueryServiceHelper.query("tmbrm_access_bank", "id,number,banksetting,country", filters)) {
            // For example, category 5 and country 9 give the key "5_9". putIfAbsent keeps the
            // first record found for a key and ignores any later ones.
            accessBankMap.putIfAbsent(accessBank.getLong("banksetting") + "_" + accessBank.getLong("country"), accessBank);
        }
        return accessBankMap;
    }
}
