package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 平台替身（stand-in for the platform）：查询条件，支持 "="、"in"、"is null"，and / or 从左到右组合。
 * A reference compares by its id, numbers by value, the rest by text.
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Nest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Nest(true, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Nest(false, filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Nest nest : nests) {
            boolean next = nest.filter().test(row);
            result = nest.and() ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object actual = DynamicObject.scalar(row.get(property));
        switch (cp.trim().toLowerCase()) {
            case "=":
                return same(actual, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(item -> same(actual, item));
            case "is null":
                return actual == null;
            // Any other comparison, such as ">" or "like", throws here, although the platform's
            // QFilter accepts them.
            default:
                throw new IllegalArgumentException(cp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        expected = DynamicObject.scalar(expected);
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return actual.toString().equals(expected.toString());
    }

    private record Nest(boolean and, QFilter filter) {
    }
}
