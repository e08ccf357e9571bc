/*
 * Blocks unauditing of financial organization archive bills unless a bill is audited and has no
 * change record. getSelector adds the bill number and status to the loaded fields, and validate
 * reads them. It gathers every bill number in the batch, fetches matching change records in one
 * query keyed by source bill number, and then checks each bill against that set.
 */
package kd.tmc.tmbrm.business.validate.archives;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class FinOrgArchivesUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("billstatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        Set<String> archiveNumbers = Arrays.stream(dataEntities)
                .map(v -> v.getDataEntity().getString("billno"))
                .collect(Collectors.toSet());

        // One query covers the whole batch. Only srcbillno is read, because it is matched against
        // each bill's billno.
        DynamicObjectCollection changeRecords = QueryServiceHelper.query("tmbrm_archives_chg",
                "srcbillno",
                new QFilter[]{new QFilter("srcbillno", "in", archiveNumbers)});

        Set<String> changeRecordsSet = changeRecords.stream()
                .map(s -> s.getString("srcbillno"))
                .collect(Collectors.toSet());

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject finOrgArchive = dataEntity.getDataEntity();
            String number = finOrgArchive.getString("billno");
            String billStatus = finOrgArchive.getString("billstatus");
            // Either condition is enough to reject a bill: a status other than the audited value,
            // or an audited bill with a change record whose srcbillno equals its billno.
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus) || changeRecordsSet.contains(number)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("反审核失败，只有单据状态为“已审核”且没有变更记录的档案才能操作反审核。", "FinOrgArchivesUnAuditValidator_0", "tmc-tmbrm-business", new Object[0]));
            }
        }
    }
}
