/*
 * Stand-in for the host platform's grouping: one row per key holding the key and the sums.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GroupbyDataSet {

    private final List<Map<String, Object>> rows;
    private final String[] keys;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(List<Map<String, Object>> rows, String[] keys) {
        this.rows = rows;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> group = groups.computeIfAbsent(Arrays.stream(keys).map(row::get).collect(Collectors.toList()), k -> {
                Map<String, Object> first = new LinkedHashMap<>();
                Arrays.stream(keys).forEach(key -> first.put(key, row.get(key)));
                sumFields.forEach(field -> first.put(field, BigDecimal.ZERO));
                return first;
            });
            for (String field : sumFields) {
                Object value = row.get(field);
                group.put(field, ((BigDecimal) group.get(field)).add(value == null ? BigDecimal.ZERO : new BigDecimal(value.toString())));
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
