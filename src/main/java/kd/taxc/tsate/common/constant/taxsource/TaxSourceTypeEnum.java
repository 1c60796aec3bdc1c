/*
 * Gives each tax-source type a Long id; valueOfId scans the constants and returns null when no id
 * matches, a null id included.
 */
package kd.taxc.tsate.common.constant.taxsource;

/**
 * 税源类型
 */
public enum TaxSourceTypeEnum {
    /**
     * 房产基础信息
     */
    FCJCXX(1L),
    /**
     * 房产租赁信息
     */
    FCCZXX(2L);

    private final Long id;

    TaxSourceTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public static TaxSourceTypeEnum valueOfId(Long id) {
        for (TaxSourceTypeEnum type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
