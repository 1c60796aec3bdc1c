/*
 * Encodes a setting value as standard Base64 of its UTF-8 bytes, so "ab" becomes "YWI=".
 */
package kd.taxc.tsate.common.util.sec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 参数设置值的编码
 */
public class TsateParamSettingUtil {

    /**
     * UTF-8 字节的 Base64
     */
    public static String getEncodeValue(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
