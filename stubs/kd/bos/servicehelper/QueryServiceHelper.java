/*
 * Stand-in for the host platform's query service over the in-memory store. query returns rows of
 * the listed properties with references reduced to their ids; queryDataSet also takes
 * "expr as alias", number literals and "case when p='v' then a else b end".
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Filters records from the in-memory store and builds one row per record by evaluating each
 * comma-separated select item against it, with queryDataSet also splitting off an "as" alias.
 */
public class QueryServiceHelper {

    private static final Pattern ALIAS = Pattern.compile("(?is)(.+?)\\s+as\\s+(\\w+)");
    private static final Pattern CASE = Pattern.compile("(?is)case\\s+when\\s+([\\w.]+)\\s*=\\s*'([^']*)'\\s+then\\s+(.+?)\\s+else\\s+(.+?)\\s+end");

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : MemoryStore.query(entity, filters)) {
            DynamicObject row = new DynamicObject(entity);
            for (String property : select.split(",")) {
                row.set(property.trim(), evaluate(record, property.trim()));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The orderBy argument is ignored, so rows come back in the store's hash-map order, unlike the
     * platform's queryDataSet, which sorts by orderBy.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = MemoryStore.query(entity, filters).stream().map(record -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : select.split(",")) {
                Matcher alias = ALIAS.matcher(field.trim());
                boolean aliased = alias.matches();
                row.put(aliased ? alias.group(2) : field.trim(), evaluate(record, aliased ? alias.group(1).trim() : field.trim()));
            }
            return row;
        }).collect(Collectors.toList());
        return new DataSet(rows);
    }

    private static Object evaluate(DynamicObject record, String expr) {
        Matcher when = CASE.matcher(expr);
        if (when.matches()) {
            boolean hit = String.valueOf(QFilter.plain(record.get(when.group(1)))).equals(when.group(2));
            return evaluate(record, hit ? when.group(3) : when.group(4));
        }
        if (expr.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(expr);
        }
        Object value = record.get(expr);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
