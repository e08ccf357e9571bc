/*
 * Holds the schedule states toevaluated, which the host sets on its schedule, and checked.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * <p>
 *     评价计划状态
 * </p>
 */
public enum ScheduleStatusEnum {
    TOEVALUATED("toevaluated"), CHECKED("checked");

    private final String value;

    ScheduleStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
