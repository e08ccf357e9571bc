/*
 * Prepares the co-data load. getChinaId finds the country numbered CN. initFinOrgData creates a
 * tmbrm_finorg_codata record for one financial institution and view, without saving it, and maps
 * each of that institution's banks to domestic or oversea against the China id. getAllBank gathers
 * the bank ids of all items for the load's bank filter.
 */
package kd.tmc.tmbrm.common.helper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tmbrm.common.enums.FinOrgDataAreaEnum;
import kd.tmc.tmbrm.common.model.FinOrgDataItem;

/**
 * <p>
 *     金融机构合作数据辅助类
 * </p>
 */
public class FinOrgCoDataHelper {

    /**
     * 中国（编码 CN）的国家地区id，不存在时为 null
     */
    public static Long getChinaId() {
        DynamicObjectCollection countries = QueryServiceHelper.query("bd_country", "id",
                new QFilter[]{new QFilter("number", "=", "CN")});
        // If several countries share the number, the first one returned is used.
        return countries.isEmpty() ? null : countries.get(0).getLong("id");
    }

    /**
     * 新建金融机构的合作数据，并按国家地区把其下银行分为境内、境外
     */
    public static FinOrgDataItem initFinOrgData(DynamicObject finOrg, Long chinaId, Long orgViewId) {
        DynamicObject coData = BusinessDataServiceHelper.newDynamicObject("tmbrm_finorg_codata");
        coData.set("finorg", finOrg);
        // The view is set by its id, not as an object.
        coData.set("orgview", orgViewId);
        Map<Long, String> bankAreaMap = new HashMap<>();
        for (DynamicObject bank : QueryServiceHelper.query("bd_finorginfo", "id,country",
                new QFilter[]{new QFilter("bank_cate", "=", finOrg.getPkValue())})) {
            // A bank counts as domestic only when its country equals chinaId; when chinaId is
            // null, every bank is oversea.
            bankAreaMap.put(bank.getLong("id"), Objects.equals(bank.getLong("country"), chinaId)
                    ? FinOrgDataAreaEnum.DOMESTIC.getValue() : FinOrgDataAreaEnum.OVERSEA.getValue());
        }
        return new FinOrgDataItem(orgViewId, coData, bankAreaMap);
    }

    /**
     * 合作数据项下的全部银行id
     */
    public static Collection<Long> getAllBank(List<FinOrgDataItem> items) {
        // The ids are collected into a set, so a bank shared by two items appears once.
        return items.stream().flatMap(item -> item.getBankAreaMap().keySet().stream()).collect(Collectors.toSet());
    }
}
