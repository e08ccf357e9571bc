/*
 * Stand-in for the host platform's database: records kept in memory by entity and id. Saving gives
 * a record without an id a new one and keeps a copy; every load returns a copy, so a change counts
 * only once it is saved.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    public static void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getPkValue() == null) {
                record.set("id", NEXT_ID.incrementAndGet());
            }
            table(record.getEntityName()).put(String.valueOf(record.getPkValue()), record.copy());
        }
    }

    public static DynamicObject load(String entity, Object pk) {
        DynamicObject record = table(entity).get(String.valueOf(QFilter.plain(pk)));
        return record == null ? null : record.copy();
    }

    public static List<DynamicObject> query(String entity, QFilter[] filters) {
        QFilter[] conditions = filters == null ? new QFilter[0] : filters;
        return table(entity).values().stream()
                .filter(record -> Arrays.stream(conditions).allMatch(filter -> filter.test(record)))
                .map(DynamicObject::copy)
                .collect(Collectors.toList());
    }

    public static void clear() {
        ENTITIES.clear();
    }

    private static Map<String, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity, k -> new ConcurrentHashMap<>());
    }
}
