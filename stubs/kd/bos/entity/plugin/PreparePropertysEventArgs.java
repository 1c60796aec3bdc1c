package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台替身（stand-in for the platform）：插件要加载的字段。
 */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    /**
     * Keys added here are never read, so operation rows keep every field.
     */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
