/*
 * Names the four stored outcome codes of a tax-source comparison; valueOfCode maps a code back to
 * its constant and returns null for an unknown or null code.
 */
package kd.taxc.tsate.common.constant.taxsource;

/**
 * 差异比对结果
 */
public enum DiffEnum {
    /**
     * 比对中
     */
    COMPARING("1"),
    /**
     * 无差异
     */
    NODIFF("2"),
    /**
     * 有差异
     */
    DIFF("3"),
    /**
     * 无比对数据
     */
    NODATA("4");

    private final String code;

    DiffEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static DiffEnum valueOfCode(String code) {
        for (DiffEnum diff : values()) {
            if (diff.code.equals(code)) {
                return diff;
            }
        }
        return null;
    }
}
