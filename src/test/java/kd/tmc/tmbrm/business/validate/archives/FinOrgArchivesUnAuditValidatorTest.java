/*
 * Tests the unaudit validator of financial-institution archives: an audited archive (status C)
 * passes unless a change record has its bill number as source, and each refusal is the single
 * REFUSED message.
 */
package kd.tmc.tmbrm.business.validate.archives;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.StoreTestCase;

public class FinOrgArchivesUnAuditValidatorTest extends StoreTestCase {

    private static final String REFUSED = "反审核失败，只有单据状态为“已审核”且没有变更记录的档案才能操作反审核。";

    private static DynamicObject archive(String billNo, String billStatus) {
        return record("tmbrm_finorg_archive", "billno", billNo, "billstatus", billStatus);
    }

    @Test
    public void auditedArchiveWithoutChangeRecordMayBeUnaudited() {
        // A change record for another bill number does not block AR1.
        saved("tmbrm_archives_chg", "srcbillno", "AR9");
        assertEquals(Collections.emptyList(), validate(new FinOrgArchivesUnAuditValidator(), archive("AR1", "C")));
    }

    @Test
    public void unauditRefusesUnauditedOrChangedArchives() {
        // Status A is refused even with no change record.
        assertEquals(Collections.singletonList(REFUSED), validate(new FinOrgArchivesUnAuditValidator(), archive("AR1", "A")));
        saved("tmbrm_archives_chg", "srcbillno", "AR2");
        assertEquals(Collections.singletonList(REFUSED), validate(new FinOrgArchivesUnAuditValidator(), archive("AR2", "C")));
    }
}
