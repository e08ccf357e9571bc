/*
 * Stand-in for the host platform's record: a record of a named entity holding values by property
 * name. A dotted name walks through referenced records.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * This stub returns true only once a value has been set under the name, unlike the platform,
     * where it tells whether the entity type defines the property.
     */
    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    /** A copy whose entry collections hold copies of their rows; referenced records stay shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((name, value) -> copy.values.put(name, value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).stream().map(DynamicObject::copy)
                        .collect(Collectors.toCollection(DynamicObjectCollection::new))
                : value));
        return copy;
    }

    /** Referenced records print as entity#id. */
    @Override
    public String toString() {
        return entityName + values.entrySet().stream()
                .map(e -> e.getKey() + "=" + (e.getValue() instanceof DynamicObject
                        ? ((DynamicObject) e.getValue()).entityName + "#" + ((DynamicObject) e.getValue()).getPkValue()
                        : e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
