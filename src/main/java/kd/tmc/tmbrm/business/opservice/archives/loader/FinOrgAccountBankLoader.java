/*
 * Loads bank account statistics for the cooperation archive and writes them into a coData object.
 * loadPlainData counts non-virtual accounts per bank, opened by the given orgs, along with how
 * many have a bank interface set. putRowData combines domestic and overseas area rows into the
 * total, domestic, overseas and dicrectaccount fields.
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

public class FinOrgAccountBankLoader implements IArchiveDataLoader {

    private static final Log logger = LogFactory.getLog(FinOrgAccountBankLoader.class);

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        logger.info("start load data "+ this.getClass().getName());
        // All three conditions must hold: the bank is in the view's bank set, the account is not
        // virtual ("0"), and the opening org is one of the view's orgs.
        QFilter[] filters = new QFilter[]{
            new QFilter("bank", "in", param.getAllBank()),
            new QFilter("isvirtual", "=", "0"),
            new QFilter("openorg.id", "in", param.getAllOrgIds())
        };
        // Each account row carries num = 1 and setbank = 1 only when issetbankinterface is '1'.
        // Grouping by bank and summing yields counts: a bank with 3 accounts, 2 of them
        // interfaced, becomes [bank, 3, 2].
        try (DataSet accountRows = QueryServiceHelper.queryDataSet(FinOrgAccountBankLoader.class.getName(),
                "am_accountbank",
                "bank,1 as num, case when issetbankinterface='1' then 1 else 0 end as setbank",
                filters,
                null);
            DataSet rows = accountRows.groupBy(new String[]{"bank"}).sum("num").sum("setbank").finish()) {
            List<Object[]> resList = new ArrayList<>(10);
            for (Row row : rows) {
                Long bank = row.getLong("bank");
                Long num = row.getLong("num");
                Long bankInter = row.getLong("setbank");
                resList.add(new Object[]{bank, num, bankInter});
            }
            return resList;
        }
    }

    @Override
    public int getResultDataIndex() {
        // Refers to position 1 of each loaded row, the summed account count, not the bank id at
        // position 0.
        return 1;
    }

    @Override
    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {
        // A missing area falls back to a zero row, so an org with data in only one area still gets
        // every field set. Positions 1 and 2 are read through toString, so any numeric type is
        // accepted.
        Object[] domestic = dataMap.getOrDefault(FinOrgDataAreaEnum.DOMESTIC.getValue(), new Object[]{FinOrgDataAreaEnum.DOMESTIC.getValue(), BigDecimal.ZERO,0L});
        Object[] oversea = dataMap.getOrDefault(FinOrgDataAreaEnum.OVERSEA.getValue(), new Object[]{FinOrgDataAreaEnum.OVERSEA.getValue(), BigDecimal.ZERO,0L});
        BigDecimal domAccount = new BigDecimal(domestic[1].toString());
        BigDecimal overAccount = new BigDecimal(oversea[1].toString());
        Long domDirect = Long.parseLong(domestic[2].toString());
        Long overDirect = Long.parseLong(oversea[2].toString());
        coData.set("totalaccount", domAccount.add(overAccount));
        coData.set("domesticaccount", domAccount);
        coData.set("overseaaccount", overAccount);
        // Example: domestic [_, 5, 2] with no overseas row gives totalaccount 5, domesticaccount
        // 5, overseaaccount 0 and dicrectaccount 2.
        coData.set("dicrectaccount", domDirect + overDirect);
    }
}
