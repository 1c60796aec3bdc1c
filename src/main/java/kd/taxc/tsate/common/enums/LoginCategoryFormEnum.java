/*
 * Pairs each login-config category group id with its form id, so either one can be looked up from
 * the other by a linear scan.
 */
package kd.taxc.tsate.common.enums;

/**
 * 申报登录配置分类：分组 id 与其分类表单
 */
public enum LoginCategoryFormEnum {
    TSATE_DECLARE_CONFIG(1L, "tsate_declare_config"),
    TSATE_DECLARE_CONFIG_PER(2L, "tsate_declare_config_per"),
    TSATE_CKTS_HG(3L, "tsate_ckts_hg");

    private final Long groupId;

    private final String formId;

    LoginCategoryFormEnum(Long groupId, String formId) {
        this.groupId = groupId;
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * Returns null for an unknown or null group id, since equals never matches null.
     */
    public static LoginCategoryFormEnum getCategoryByGroupId(Long groupId) {
        for (LoginCategoryFormEnum category : values()) {
            if (category.groupId.equals(groupId)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The group id of a category form, or null for another form.
     */
    public static Long getGroupIdByFormId(String formId) {
        // A null formId also gives null, as equals on a non-null string returns false.
        for (LoginCategoryFormEnum category : values()) {
            if (category.formId.equals(formId)) {
                return category.groupId;
            }
        }
        return null;
    }
}
