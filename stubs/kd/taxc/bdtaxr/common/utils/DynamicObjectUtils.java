package kd.taxc.bdtaxr.common.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：数据比较工具。
 */
public class DynamicObjectUtils {

    /**
     * Both values, read as that type (Long, else text), are equal.
     */
    public static boolean matchFieldProperty(DynamicObject a, DynamicObject b, String name, Class<?> type) {
        if (type == Long.class) {
            return a.getLong(name) == b.getLong(name);
        }
        return Objects.equals(a.getString(name), b.getString(name));
    }
}
