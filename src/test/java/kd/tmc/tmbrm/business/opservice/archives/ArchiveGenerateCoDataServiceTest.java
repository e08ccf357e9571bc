/*
 * Runs ArchiveGenerateCoDataService.process on unsaved archives, then reads every saved
 * tmbrm_finorg_codata and keys it by view. The setup builds one bank category with a bank in CN
 * and one in JP, a bank of another category, and two views that each hold one org. The tests check
 * account counts, amounts per area, the date cut-off, and what is written when an area, a kind of
 * data or a view's orgs are missing.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tmbrm.StoreTestCase;

public class ArchiveGenerateCoDataServiceTest extends StoreTestCase {

    /**
     * The epoch date, used for business records that are meant to count; only the deposit dated a
     * day ahead is expected to be left out.
     */
    private static final Date PAST = new Date(0);

    private DynamicObject bankCate;
    private DynamicObject view1;
    private DynamicObject view2;
    private DynamicObject org1;
    private DynamicObject org2;
    private DynamicObject domestic;
    private DynamicObject oversea;

    @Before
    public void givenBanksAndViews() {
        DynamicObject china = saved("bd_country", "number", "CN");
        bankCate = saved("bd_bankcgsetting", "name", "示例银行");
        domestic = saved("bd_finorginfo", "bank_cate", bankCate, "country", china);
        oversea = saved("bd_finorginfo", "bank_cate", bankCate, "country", saved("bd_country", "number", "JP"));
        // A CN bank under a second category, so any account or amount at it must not reach
        // bankCate's co-data.
        saved("bd_finorginfo", "bank_cate", saved("bd_bankcgsetting"), "country", china);
        org1 = saved("bos_org");
        org2 = saved("bos_org");
        view1 = saved("bos_org_view");
        view2 = saved("bos_org_view");
        // Each view holds one org, so org2's accounts must not appear in view1's counts and org1's
        // must not appear in view2's.
        saved("bos_org_structure", "view", view1, "org", org1);
        saved("bos_org_structure", "view", view2, "org", org2);
    }

    private void account(DynamicObject bank, DynamicObject org, boolean virtual, boolean bankInterface) {
        saved("am_accountbank", "bank", bank, "openorg", org, "isvirtual", virtual, "issetbankinterface", bankInterface);
    }

    private static void business(String entity, DynamicObject bank, DynamicObject org, Date date, String amount) {
        saved(entity, "bank", bank, "org", org, "bizdate", date, "amount", new BigDecimal(amount));
    }

    private Map<Object, DynamicObject> generate(DynamicObject... records) {
        // process is called directly with unsaved records, with no host save before it.
        new ArchiveGenerateCoDataService().process(records);
        // toMap throws on a duplicate key, so two co-data records for one view would fail the
        // test.
        return Arrays.stream(TmcDataServiceHelper.load("tmbrm_finorg_codata", "", new QFilter[0]))
                .collect(Collectors.toMap(coData -> coData.get("orgview"), coData -> coData));
    }

    /**
     * An unsaved archive for bankCate in the given view.
     */
    private DynamicObject archive(DynamicObject view) {
        return record("tmbrm_finorg_archive", "finorg", bankCate, "orgview", view);
    }

    @Test
    public void generatesCoDataPerAreaForTheViewsOrgs() {
        // For view1, only org1's accounts count. The virtual account is expected to be left out,
        // which leaves domestic 2 and oversea 1 for a total of 3, while dicrectaccount 2 counts
        // the two non-virtual accounts that have a bank interface.
        account(domestic, org1, false, true);
        account(domestic, org1, false, false);
        account(domestic, org1, true, true);
        account(oversea, org1, false, true);
        account(oversea, org2, false, true);
        business("fin_deposit", domestic, org1, PAST, "100");
        // 86400000 ms is one day, so this 999 deposit falls after the data time and is expected to
        // be excluded, giving 100 + 50.5 = 150.5.
        business("fin_deposit", domestic, org1, new Date(System.currentTimeMillis() + 86400000L), "999");
        business("fin_deposit", oversea, org1, PAST, "50.5");
        business("fin_loan", oversea, org1, PAST, "30");
        business("fin_creditlimit", domestic, org1, PAST, "40");
        business("fin_bond", domestic, org1, PAST, "20");
        business("fin_settlement", oversea, org1, PAST, "10");

        // The archive with a null finorg is expected to produce no co-data, so only view1's record
        // remains.
        Map<Object, DynamicObject> coData = generate(archive(view1), record("tmbrm_finorg_archive", "finorg", null, "orgview", view1));
        assertEquals(1, coData.size());
        DynamicObject data = coData.get(view1.getPkValue());
        assertEquals(bankCate.getPkValue(), data.getDynamicObject("finorg").getPkValue());
        // toPlainString gives "3" and not "3.00"-style text only if the scale is zero, so this
        // also checks that the counts are whole numbers.
        assertEquals("3,2,1,2", Arrays.stream(new String[]{"totalaccount", "domesticaccount", "overseaaccount", "dicrectaccount"})
                .map(field -> data.getBigDecimal(field).toPlainString()).collect(Collectors.joining(",")));
        // compareTo ignores scale, so 150.5 and 150.50 count as equal, whereas BigDecimal.equals
        // would not.
        assertEquals(0, new BigDecimal("150.5").compareTo(data.getBigDecimal("totaldeposit")));
        assertEquals(0, new BigDecimal("100").compareTo(data.getBigDecimal("domesticdeposit")));
        assertEquals(0, new BigDecimal("50.5").compareTo(data.getBigDecimal("overseadeposit")));
        assertEquals(0, new BigDecimal("30").compareTo(data.getBigDecimal("oversealoan")));
        assertEquals(0, new BigDecimal("40").compareTo(data.getBigDecimal("domesticcredit")));
        assertEquals(0, new BigDecimal("20").compareTo(data.getBigDecimal("totalbond")));
        assertEquals(0, new BigDecimal("10").compareTo(data.getBigDecimal("totalsettle")));
    }

    @Test
    public void missingAreaCountsAsZeroAndViewWithoutOrgsIsSavedEmpty() {
        // org2's only account is a domestic, non-virtual one without a bank interface, which gives
        // domestic 1, oversea 0 and dicrectaccount 0.
        account(domestic, org2, false, false);
        // This view holds no org, so no account or amount can be loaded for it.
        DynamicObject emptyView = saved("bos_org_view");
        Map<Object, DynamicObject> coData = generate(archive(view2), archive(emptyView));
        DynamicObject data = coData.get(view2.getPkValue());
        assertEquals(0, BigDecimal.ONE.compareTo(data.getBigDecimal("domesticaccount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(data.getBigDecimal("overseaaccount")));
        assertEquals(0L, data.getLong("dicrectaccount"));
        // With no deposit record for view2, the test expects the deposit fields to be absent, not
        // zero.
        assertFalse(data.containsProperty("totaldeposit"));
        // The view without orgs still gets a saved co-data record, but no account fields are
        // written on it.
        assertFalse(coData.get(emptyView.getPkValue()).containsProperty("totalaccount"));
    }
}
