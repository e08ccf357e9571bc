/*
 * Holds the two stored report states, checked and reject, each read through getValue.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * <p>
 *     评价报告状态
 * </p>
 */
public enum EvalReportStatusEnum {
    CHECKED("checked"), REJECT("reject");

    private final String value;

    EvalReportStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
