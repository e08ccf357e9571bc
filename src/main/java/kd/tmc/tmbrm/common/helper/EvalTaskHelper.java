/*
 * Reloads each task row's finorg from cache as the given basedata type and, when the row has no
 * country, fills it from that finorg. It changes the task in place and saves nothing.
 */
package kd.tmc.tmbrm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>
 *     评价任务辅助类
 * </p>
 */
public class EvalTaskHelper {

    /**
     * 按金融机构基础资料类型重新设置分录的金融机构，国家地区为空时取金融机构的国家地区
     */
    public static void setFinOrgAndCountryEntry(DynamicObject task, String finOrgType) {
        for (DynamicObject row : task.getDynamicObjectCollection("entryentity")) {
            DynamicObject finOrg = row.getDynamicObject("finorg");
            // Rows without a financial institution are left as they are.
            if (EmptyUtil.isEmpty(finOrg)) {
                continue;
            }
            // Only the key of the old value is used; the row then holds the object loaded as
            // finOrgType, which may be empty.
            finOrg = TmcDataServiceHelper.loadSingleFromCache(finOrg.getPkValue(), finOrgType);
            row.set("finorg", finOrg);
            // A country already on the row is kept, so only empty rows take the financial
            // institution's country.
            if (EmptyUtil.isEmpty(row.getDynamicObject("country")) && EmptyUtil.isNoEmpty(finOrg)) {
                row.set("country", finOrg.getDynamicObject("country"));
            }
        }
    }
}
