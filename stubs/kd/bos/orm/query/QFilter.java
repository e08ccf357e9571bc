/*
 * Stand-in for the host platform's query condition: a property (dotted names walk through
 * references), an operator ("=", "in", "<=", ">=", "<", ">") and a value. A referenced record
 * compares by its id, a boolean as "1"/"0", other values by their text, and the ordering
 * operators compare the values themselves.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String operator;
    private final Object value;

    public QFilter(String property, String operator, Object value) {
        this.property = property;
        this.operator = operator.trim().toLowerCase();
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        Object actual = plain(record.get(property));
        switch (operator) {
            case "=":
                return String.valueOf(actual).equals(String.valueOf(plain(value)));
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return values.stream().anyMatch(v -> String.valueOf(actual).equals(String.valueOf(plain(v))));
            default:
                if (actual == null) {
                    return false;
                }
                @SuppressWarnings("unchecked")
                int compared = ((Comparable<Object>) actual).compareTo(plain(value));
                return operator.equals("<=") ? compared <= 0 : operator.equals(">=") ? compared >= 0
                        : operator.equals("<") ? compared < 0 : compared > 0;
        }
    }

    /** The value a condition compares: a record's id, "1"/"0" for a boolean, else the value. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value;
    }
}
