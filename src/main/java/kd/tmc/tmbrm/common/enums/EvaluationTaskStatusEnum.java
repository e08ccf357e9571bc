/*
 * Holds the two stored task states, ratify and unsettle, each read through getValue.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * <p>
 *     评价任务状态
 * </p>
 */
public enum EvaluationTaskStatusEnum {
    RATIFY("ratify"), UNSETTLE("unsettle");

    private final String value;

    EvaluationTaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
