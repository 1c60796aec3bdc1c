package kd.taxc.bdtaxr.common.util;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：判空工具。
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
