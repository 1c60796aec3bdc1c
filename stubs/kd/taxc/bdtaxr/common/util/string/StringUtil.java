package kd.taxc.bdtaxr.common.util.string;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：字符串工具。
 */
public class StringUtil {

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
