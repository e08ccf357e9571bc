/*
 * Holds the stored value "head", which the host also sets as evalway on its evaluation schedule.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * <p>
 *     评价方式：总部评价
 * </p>
 */
public enum EvalWayEnum {
    HEAD("head");

    private final String value;

    EvalWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
