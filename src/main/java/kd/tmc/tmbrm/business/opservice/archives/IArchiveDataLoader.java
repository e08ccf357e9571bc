/*
 * Defines one kind of co-data. loadPlainData returns rows whose first cell is a bank id, and
 * getResultDataIndex says where the summed values start in each row. The default processByArea
 * adds the rows up per area for each FinOrgDataItem, and putRowData then writes those sums onto
 * that item's co-data. The bank-to-area map of each item decides which rows count for it.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.common.model.FinOrgDataItem;

/**
 * <p>
 *     金融机构合作数据加载器
 * </p>
 */
public interface IArchiveDataLoader {

    /**
     * 加载视图下各银行的数据行，row[0] 为银行id
     */
    List<Object[]> loadPlainData(ArchiveDataParam param);

    /**
     * 数据行中第一个汇总值的位置
     */
    int getResultDataIndex();

    /**
     * 把按区域汇总的数据（区域 -> {区域, 汇总值...}）写入合作数据
     */
    void putRowData(DynamicObject coData, Map<String, Object[]> dataMap);

    /**
     * 按金融机构下银行的区域汇总数据行，没有数据的金融机构也写入，使各字段都有值
     */
    default void processByArea(List<FinOrgDataItem> items, List<Object[]> rows) {
        int index = getResultDataIndex();
        for (FinOrgDataItem item : items) {
            Map<String, Object[]> dataMap = new HashMap<>();
            for (Object[] row : rows) {
                // A row whose bank id is not in this item's map belongs to another financial
                // institution and is skipped. The same rows list is scanned once for each item.
                String area = item.getBankAreaMap().get(row[0]);
                if (area == null) {
                    continue;
                }
                // Slot 0 holds the area and the later slots hold the sums, so the array has
                // row.length - index + 1 cells; with index 1 and rows {bank, amount} that is
                // {area, sum}.
                Object[] sums = dataMap.computeIfAbsent(area, k -> new Object[row.length - index + 1]);
                sums[0] = area;
                for (int i = index; i < row.length; i++) {
                    BigDecimal sum = sums[i - index + 1] == null ? BigDecimal.ZERO : (BigDecimal) sums[i - index + 1];
                    // Each value goes through toString into a BigDecimal, so Long counts and
                    // BigDecimal amounts both add up, and null counts as zero. For example,
                    // domestic rows of 100 and null give 100.
                    sums[i - index + 1] = sum.add(row[i] == null ? BigDecimal.ZERO : new BigDecimal(row[i].toString()));
                }
            }
            // putRowData is called even when dataMap is empty, so an item with no matching rows
            // still gets its fields written.
            putRowData(item.getCoData(), dataMap);
        }
    }
}
