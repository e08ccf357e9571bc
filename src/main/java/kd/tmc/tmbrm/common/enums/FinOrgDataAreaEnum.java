/*
 * Holds the area keys domestic and oversea that FinOrgCoDataHelper puts into bankAreaMap and
 * AbstractFinOrgAmountLoader reads back.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * <p>
 *     金融机构合作数据区域：境内、境外
 * </p>
 */
public enum FinOrgDataAreaEnum {
    DOMESTIC("domestic"), OVERSEA("oversea");

    private final String value;

    FinOrgDataAreaEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
