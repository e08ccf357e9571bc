/*
 * Tests the submit, audit and generate-access-bank validators. Before each test, a bank
 * institution type, a bank category, a company and two countries are stored. The apply helper
 * builds an unsaved, audited, non-void application; parameter switches on a company setting;
 * accessBank stores an access bank that an application may duplicate. Rule tests pass several
 * applications to one validate call and compare every message in order, so one application may add
 * several messages or none.
 */
package kd.tmc.tmbrm.business.validate.access;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.StoreTestCase;

/**
 * The access application validators of submit, audit and generate access bank.
 */
public class AccessApplyValidatorsTest extends StoreTestCase {

    /**
     * Kept as constants because generateRules expects each of these once for every application.
     */
    private static final String CODE_RULE_MISSING = "“生成准入行清单”操作失败，请先配置准入行清单的编码规则。";
    private static final String NOT_GENERATABLE = "只有同时满足如下条件的准入申请才允许操作“生成准入行清单”：（1）单据状态为“已审核“，（2）“作废”标识为否，（3）准入类型为“新银行准入”。";

    private DynamicObject bankType;
    private DynamicObject bankCate;
    private DynamicObject company;
    private DynamicObject china;
    private DynamicObject japan;

    @Before
    public void givenBankAndCompany() {
        bankType = saved("bd_finorgtype", "number", "bank");
        bankCate = saved("bd_bankcgsetting", "name", "示例银行");
        company = saved("bos_org", "name", "总公司");
        china = saved("bd_country", "number", "CN");
        japan = saved("bd_country", "number", "JP");
    }

    /**
     * byCountry makes the access countries required, as the noCountry cases show; access is always
     * stored false.
     */
    private DynamicObject accessType(String businessType, boolean byCountry, boolean survey) {
        return saved("tmbrm_access_type", "businesstype", businessType, "accessbycountry", byCountry, "survey", survey, "access", false);
    }

    /**
     * Each country becomes an entry row whose fbasedataid points at it; with no countries the
     * collection is empty.
     */
    private DynamicObject apply(DynamicObject accessType, DynamicObject... countries) {
        return record("tmbrm_access_apply", "billstatus", "C", "invalidstatus", false, "finorgtype", bankType,
                "banksetting", bankCate, "accesstype", accessType, "company", company,
                "accesscountry", rows(Arrays.stream(countries).map(c -> record("country", "fbasedataid", c)).toArray(DynamicObject[]::new)));
    }

    /** A new-type application of a non-bank institution, which has no bank category. */
    private DynamicObject nonBankApply(DynamicObject... countries) {
        // The expected lists give this application no message at submit and only the code-rule
        // message at audit, so the bank-category and duplicate checks pass it by.
        DynamicObject apply = apply(accessType("new", false, false), countries);
        apply.set("finorgtype", saved("bd_finorgtype", "number", "insurance"));
        apply.set("banksetting", null);
        return apply;
    }

    private void parameter(String key) {
        saved("tmc_parameter", "app", "tmbrm", "org", company, "key", key, "value", true);
    }

    /**
     * As these tests use it, an access bank matches an application with the same bank category and
     * a listed country; auditRules stores one with no country, which an application listing none
     * matches.
     */
    private void accessBank(String number, DynamicObject country) {
        saved("tmbrm_access_bank", "number", number, "banksetting", bankCate, "country", country);
    }

    @Test
    public void submitPassesForNewBankWithoutExistingAccessBank() {
        parameter("autogenaccessbank");
        // The existing access bank is for Japan and the application for China, so there is no
        // duplicate; the survey flag comes with one survey row, so it is satisfied.
        accessBank("A1", japan);
        DynamicObject apply = apply(accessType("new", true, false), china);
        apply.set("entersurvey", true);
        apply.set("surveyentry", rows(record("survey", "content", "实地考察")));
        assertEquals(Collections.emptyList(), validate(new AccessApplySubmitValidator(), apply));
    }

    @Test
    public void submitRules() {
        parameter("autogenaccessbank");
        accessBank("A1", china);
        accessBank("A2", japan);
        DynamicObject noBankCate = apply(accessType("new", false, false));
        noBankCate.set("banksetting", null);
        DynamicObject noCountry = apply(accessType("new", true, false));
        // Matches both A1 and A2, so one message lists both codes.
        DynamicObject existing = apply(accessType("new", true, false), china, japan);
        DynamicObject noEntries = apply(accessType("change", false, false));
        // Setting the survey and access-evaluation flags with no rows gives two messages for this
        // one application.
        noEntries.set("entersurvey", true);
        noEntries.set("enteraccesseval", true);
        assertEquals(Arrays.asList("请填写“银行类别”。", "请填写“准入国家地区”。",
                "提交失败：已存在相同准入行清单（编码：A1；A2），请检查。", "请填写“调研考察信息”。", "请填写“准入评价信息”。"),
                validate(new AccessApplySubmitValidator(), noBankCate, noCountry, existing, noEntries, nonBankApply(china)));
    }

    @Test
    public void auditPassesWithCodeRuleAndNoExistingAccessBank() {
        parameter("autogenaccessbank");
        saved("bos_coderule", "bizobject", "tmbrm_access_bank");
        accessBank("A1", japan);
        assertEquals(Collections.emptyList(), validate(new AccessApplyAuditValidor(), apply(accessType("new", true, false), china)));
    }

    @Test
    public void auditRules() {
        DynamicObject noBankCate = apply(accessType("new", false, false));
        noBankCate.set("banksetting", null);
        DynamicObject noCountry = apply(accessType("change", true, false));
        assertEquals(Arrays.asList("请填写“银行类别”。", "请填写“准入国家地区”。"),
                validate(new AccessApplyAuditValidor(), noBankCate, noCountry));

        // The code-rule and duplicate checks only start once automatic generation is switched on
        // with no code rule stored. The first application then yields the code-rule message and
        // the duplicate of A0; the non-bank one yields only the code-rule message.
        parameter("autogenaccessbank");
        accessBank("A0", null);
        assertEquals(Arrays.asList("审核失败，系统参数开启了“准入后自动生成准入行清单”，请先配置准入行清单的编码规则，否则无法生成。",
                "审核失败。系统参数开启了“准入后自动生成准入行清单”，当前准入申请自动生成准入行清单失败：已存在相同准入行清单（编码：A0）。请检查并退回准入申请。",
                "审核失败，系统参数开启了“准入后自动生成准入行清单”，请先配置准入行清单的编码规则，否则无法生成。"),
                validate(new AccessApplyAuditValidor(), apply(accessType("new", false, false)), nonBankApply()));
    }

    @Test
    public void auditNeedsAnEnabledWorkflowWhenTheApplicantCannotEnterTheSurvey() {
        DynamicObject needsSurvey = apply(accessType("change", false, true));
        // A disabled workflow definition alone fails the check; storing an enabled one beside it
        // makes the same application pass.
        saved("wf_processdefinition", "entrabill", "tmbrm_access_apply", "enable", "disable");
        assertEquals(1, validate(new AccessApplyAuditValidor(), needsSurvey).size());
        saved("wf_processdefinition", "entrabill", "tmbrm_access_apply", "enable", "enable");
        assertEquals(Collections.emptyList(), validate(new AccessApplyAuditValidor(), needsSurvey));
    }

    @Test
    public void generatePassesForAuditedNewBankApplication() {
        // Passes without the automatic-generation parameter, needing only the code rule.
        saved("bos_coderule", "bizobject", "tmbrm_access_bank");
        accessBank("A1", japan);
        assertEquals(Collections.emptyList(), validate(new AccessBnakGenerateValidator(), apply(accessType("new", false, false), china), nonBankApply()));
    }

    @Test
    public void generateRules() {
        accessBank("A1", china);
        DynamicObject saved = apply(accessType("new", false, false), china);
        saved.set("billstatus", "A");
        DynamicObject voided = apply(accessType("new", false, false));
        voided.set("invalidstatus", true);
        DynamicObject changeType = apply(accessType("change", false, false));
        DynamicObject existing = apply(accessType("new", false, false), china);
        // With no code rule, every application gets CODE_RULE_MISSING first. The unaudited, void
        // and change-type ones then get NOT_GENERATABLE, and the China one gets the duplicate of
        // A1.
        assertEquals(Arrays.asList(CODE_RULE_MISSING, NOT_GENERATABLE, CODE_RULE_MISSING, NOT_GENERATABLE,
                CODE_RULE_MISSING, NOT_GENERATABLE, CODE_RULE_MISSING, "“生成准入行清单”操作失败：已存在相同准入行清单（编码：A1），请检查。"),
                validate(new AccessBnakGenerateValidator(), saved, voided, changeType, existing));
    }
}
