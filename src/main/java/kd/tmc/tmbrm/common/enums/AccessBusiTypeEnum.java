/*
 * Holds the stored value "new", which the host also sets as businesstype on its tmbrm_access_type
 * record.
 */
package kd.tmc.tmbrm.common.enums;

/**
 * <p>
 *     准入业务类型：新银行准入
 * </p>
 */
public enum AccessBusiTypeEnum {
    NEW("new");

    private final String value;

    AccessBusiTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
