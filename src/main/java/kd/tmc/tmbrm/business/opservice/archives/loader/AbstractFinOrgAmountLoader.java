/*
 * Shared steps of the amount loaders: loadPlainData sums the amount of an entity's business
 * records (fields bank, org, bizdate, amount) per bank, for the view's banks and orgs and dated on
 * or before the data time. putRowData writes the total, domestic and oversea amounts, for example
 * totaldeposit, domesticdeposit and overseadeposit.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveDataParam;
import kd.tmc.tmbrm.business.opservice.archives.IArchiveDataLoader;
import kd.tmc.tmbrm.common.enums.FinOrgDataAreaEnum;

public abstract class AbstractFinOrgAmountLoader implements IArchiveDataLoader {

    private static final Log logger = LogFactory.getLog(AbstractFinOrgAmountLoader.class);

    /**
     * The business entity that is queried, for example fin_deposit.
     */
    private final String entity;
    /**
     * Appended to total, domestic and oversea to name the co-data fields; for example, "loan"
     * gives totalloan, domesticloan and oversealoan.
     */
    private final String fieldSuffix;

    protected AbstractFinOrgAmountLoader(String entity, String fieldSuffix) {
        this.entity = entity;
        this.fieldSuffix = fieldSuffix;
    }

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        logger.info("start load data " + this.getClass().getName());
        // All three filters must hold together. The date filter is inclusive, so a record dated
        // exactly at the data time counts.
        QFilter[] filters = new QFilter[]{
            new QFilter("bank", "in", param.getAllBank()),
            new QFilter("org", "in", param.getAllOrgIds()),
            new QFilter("bizdate", "<=", param.getDataTime())
        };
        // try-with-resources closes both DataSets even if reading fails. Grouping by bank with
        // sum(amount) yields one row per bank.
        try (DataSet bizRows = QueryServiceHelper.queryDataSet(this.getClass().getName(), entity, "bank,amount", filters, null);
            DataSet rows = bizRows.groupBy(new String[]{"bank"}).sum("amount").finish()) {
            List<Object[]> resList = new ArrayList<>(10);
            for (Row row : rows) {
                // Each row has the shape {bankId, amountSum}, which is why getResultDataIndex
                // returns 1.
                resList.add(new Object[]{row.getLong("bank"), row.getBigDecimal("amount")});
            }
            return resList;
        }
    }

    @Override
    public int getResultDataIndex() {
        return 1;
    }

    @Override
    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {
        // A missing area means no rows were found for it, and it counts as zero, so the total is
        // always the sum of the two areas.
        Object[] domestic = dataMap.getOrDefault(FinOrgDataAreaEnum.DOMESTIC.getValue(), new Object[]{FinOrgDataAreaEnum.DOMESTIC.getValue(), BigDecimal.ZERO});
        Object[] oversea = dataMap.getOrDefault(FinOrgDataAreaEnum.OVERSEA.getValue(), new Object[]{FinOrgDataAreaEnum.OVERSEA.getValue(), BigDecimal.ZERO});
        BigDecimal domAmount = new BigDecimal(domestic[1].toString());
        BigDecimal overAmount = new BigDecimal(oversea[1].toString());
        // For example, domestic 100 and oversea 50.5 with the suffix deposit give totaldeposit
        // 150.5.
        coData.set("total" + fieldSuffix, domAmount.add(overAmount));
        coData.set("domestic" + fieldSuffix, domAmount);
        coData.set("oversea" + fieldSuffix, overAmount);
    }
}
