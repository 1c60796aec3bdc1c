package kd.taxc.bdtaxr.common.util.bean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：数据复制工具。
 */
public class BeanCopyUtils {

    /**
     * Copies every value but collections (entries), id included.
     */
    public static void copyDynamicObjectWithoutEntity(DynamicObject from, DynamicObject to) {
        from.getValues().forEach((name, value) -> {
            if (!(value instanceof DynamicObjectCollection)) {
                to.set(name, value);
            }
        });
    }
}
