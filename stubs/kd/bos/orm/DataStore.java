package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台替身（stand-in for the platform）：内存中的数据库，按实体名称保存行，不需要服务器。
 */
public class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final Map<String, String> NAMES = new HashMap<>();

    private static long lastId;

    public static void clear() {
        TABLES.clear();
        NAMES.clear();
        lastId = 0L;
    }

    public static Map<String, String> getNames() {
        return NAMES;
    }

    public static Map<String, Map<Object, DynamicObject>> getTables() {
        return TABLES;
    }

    public static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    /**
     * Gives a row without id a new one that no stored or given row has.
     */
    public static void assignId(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null) {
            row.set("id", ++lastId);
        } else if (id instanceof Number) {
            lastId = Math.max(lastId, ((Number) id).longValue());
        }
    }

    /**
     * Stores a copy of the row, inserted or replacing the stored row of its id.
     */
    public static void save(DynamicObject row) {
        assignId(row);
        table(row.getDataEntityType().getName()).put(row.getPkValue(), row.copy());
    }

    /**
     * The stored rows that pass every filter, not copied.
     */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<QFilter> list = filters == null ? new ArrayList<>() : Arrays.asList(filters);
        return table(entity).values().stream()
                .filter(row -> list.stream().allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }
}
