package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台替身（stand-in for the platform）：一行数据，实体类型加上按名称保存的值。
 * A dotted name reads through a reference; a reference may also be held as its id alone.
 */
public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * A name held as written wins; else "a.b" reads b of the reference a.
     */
    public Object get(String name) {
        if (values.containsKey(name) || !name.contains(".")) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        DynamicObject ref = getDynamicObject(name.substring(0, dot));
        return ref == null ? null : ref.get(name.substring(dot + 1));
    }

    /**
     * A reference held as its id alone reads as a reference with only that id.
     */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject ref = new DynamicObject(new DynamicObjectType(""));
        ref.set("id", value);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public String getString(String name) {
        Object value = scalar(get(name));
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = scalar(get(name));
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = scalar(get(name));
        return value instanceof Boolean ? (Boolean) value : "true".equals(value) || "1".equals(value);
    }

    /**
     * Read as a scalar, a reference gives its id.
     */
    public static Object scalar(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /**
     * A copy of the row, its entries and references copied too.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> copy.set(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(item -> copy.add(item.copy()));
            return copy;
        }
        return value;
    }
}
