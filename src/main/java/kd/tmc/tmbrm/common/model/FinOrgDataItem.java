/*
 * Ties one co-data record to its org view and to the area of each bank of its financial
 * institution. processByArea reads the map to keep only that institution's rows, then writes the
 * sums onto coData.
 */
package kd.tmc.tmbrm.common.model;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>
 *     金融机构合作数据项：所属视图、合作数据及金融机构下各银行的区域
 * </p>
 */
public class FinOrgDataItem {

    private final Long orgViewId;
    /**
     * The co-data record that putRowData fills; it is not saved here.
     */
    private final DynamicObject coData;
    /** 银行id -> 区域（FinOrgDataAreaEnum） */
    private final Map<Long, String> bankAreaMap;

    public FinOrgDataItem(Long orgViewId, DynamicObject coData, Map<Long, String> bankAreaMap) {
        this.orgViewId = orgViewId;
        this.coData = coData;
        this.bankAreaMap = bankAreaMap;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }

    public DynamicObject getCoData() {
        return coData;
    }

    public Map<Long, String> getBankAreaMap() {
        return bankAreaMap;
    }
}
