/*
 * Plays the host's part for the eight jobs: saves a few records into the stand-in store, then for
 * each operation loads its records by the plug-ins' selectors, runs the validators and, when they
 * report nothing, the service's process, the host's save and afterProcess. It prints each message
 * and what was saved.
 */
package example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveGenerateCoDataService;
import kd.tmc.tmbrm.business.opservice.evaluation.EvalReportCheckService;
import kd.tmc.tmbrm.business.opservice.evaluation.EvaluationTaskSaveService;
import kd.tmc.tmbrm.business.validate.access.AccessApplyAuditValidor;
import kd.tmc.tmbrm.business.validate.access.AccessApplySubmitValidator;
import kd.tmc.tmbrm.business.validate.access.AccessBnakGenerateValidator;
import kd.tmc.tmbrm.business.validate.archives.FinOrgArchivesUnAuditValidator;
import kd.tmc.tmbrm.business.validate.evaluation.EvaluationTaskSaveValidator;

public class HostExample {

    public static void main(String[] args) {
        // The current user is set before any record is built, so every save and operation below
        // runs as user 7, the same id StoreTestCase sets before each test.
        RequestContext.get().setCurrUserId(7L);
        // Shared base data: China (number CN), Japan, the bank type, one bank category in China
        // and the head company. Later steps reference these objects directly, since saved returns
        // each record after saving it.
        DynamicObject china = saved("bd_country", "number", "CN", "name", "中国");
        DynamicObject japan = saved("bd_country", "number", "JP", "name", "日本");
        DynamicObject bankType = saved("bd_finorgtype", "number", "bank");
        DynamicObject bankCate = saved("bd_bankcgsetting", "name", "示例银行", "country", china);
        DynamicObject company = saved("bos_org", "name", "总公司");

        // 1. review an evaluation report: reject two of the schedule's three tasks
        DynamicObject schedule = saved("tmbrm_eval_schedule", "schstatus", "toevaluated");
        // Three tasks share the schedule, with evaluators 11, 12 and 13. Only the first two appear
        // in the check's entry rows below, so T3 is named in no rejection row.
        DynamicObject task1 = saved("tmbrm_evalute_task", "billno", "T1", "schedule", schedule, "evaluator", 11L);
        DynamicObject task2 = saved("tmbrm_evalute_task", "billno", "T2", "schedule", schedule, "evaluator", 12L);
        saved("tmbrm_evalute_task", "billno", "T3", "schedule", schedule, "evaluator", 13L);
        DynamicObject report = saved("tmbrm_eval_report", "evalschedule", schedule);
        // The check record is new and unsaved. operate saves it, reloads it with the service's
        // selector, then runs process, save and afterProcess, since there is no validator to
        // refuse it.
        operate("review report", new EvalReportCheckService(), new AbstractTmcBizOppValidator[0],
                record("tmbrm_eval_check", "ispass", false, "reportid", report.getPkValue(), "entryentity", rows(
                        record("entry", "taskid", task1.getPkValue(), "rejectopinion", "late"),
                        record("entry", "taskid", task2.getPkValue(), "rejectopinion", "incomplete"))));
        // Prints the report, the schedule, the tasks and any bos_message records, the kind of
        // notice MessageSendHelper saves for a rejected task.
        show("tmbrm_eval_report", "tmbrm_eval_schedule", "tmbrm_evalute_task", "bos_message");

        // 2 and 3. save an evaluation task, validated on save
        DynamicObject item = saved("tmbrm_evaluationitem", "extraaddorsub", "normal");
        // The proposal lists a normal item and an extraadd item as entry rows, and the schedule
        // uses that proposal with evalway head and evalbycountry true.
        DynamicObject plus = saved("tmbrm_evaluationitem", "extraaddorsub", "extraadd");
        DynamicObject proposal = saved("tmbrm_evaluateproposal", "entryentity",
                rows(record("entry", "item", item), record("entry", "item", plus)));
        DynamicObject evalSchedule = saved("tmbrm_eval_schedule", "fintype", bankType, "evalway", "head",
                "evalproposal", proposal, "evalbycountry", true);
        // T4 fills both item0 and item1 for the bank category. T5 below fills only item1 and adds
        // plusinfo text, so the same validator runs on each shape of row.
        operate("save task", new EvaluationTaskSaveService(), new AbstractTmcBizOppValidator[]{new EvaluationTaskSaveValidator()},
                record("tmbrm_evalute_task", "billno", "T4", "schedule", evalSchedule, "entryentity",
                        rows(record("entry", "finorg", bankCate, "item0", new BigDecimal("8"), "item1", new BigDecimal("2")))));
        operate("save task", new EvaluationTaskSaveService(), new AbstractTmcBizOppValidator[]{new EvaluationTaskSaveValidator()},
                record("tmbrm_evalute_task", "billno", "T5", "schedule", evalSchedule, "entryentity",
                        rows(record("entry", "finorg", bankCate, "item1", new BigDecimal("2"), "plusinfo", "新增合作"))));
        // Shows every saved task, including T1 to T3 from the first step, since show loads all
        // records of the entity.
        show("tmbrm_evalute_task");

        // 4. generate the cooperation-data archive
        DynamicObject view = saved("bos_org_view", "name", "管理视图");
        // The structure row puts the company under the view, which is how the view's orgs are
        // found; the test builds views the same way.
        saved("bos_org_structure", "view", view, "org", company);
        // One bank of the category is in China and one in Japan, so data splits into the domestic
        // and oversea areas through FinOrgCoDataHelper's check against CN.
        DynamicObject branch = saved("bd_finorginfo", "bank_cate", bankCate, "country", china);
        DynamicObject abroad = saved("bd_finorginfo", "bank_cate", bankCate, "country", japan);
        // Three accounts for the company: the China bank with a bank interface, the Japan bank
        // without one, and a virtual account at the Japan bank. The test expects virtual accounts
        // to be left out of the counts.
        saved("am_accountbank", "bank", branch, "openorg", company, "isvirtual", false, "issetbankinterface", true);
        saved("am_accountbank", "bank", abroad, "openorg", company, "isvirtual", false, "issetbankinterface", false);
        saved("am_accountbank", "bank", abroad, "openorg", company, "isvirtual", true, "issetbankinterface", false);
        // Both amounts are dated at the epoch, so they pass the loaders' on-or-before bizdate
        // filter for any later data time. The deposit falls in the domestic area and the loan in
        // the oversea area.
        saved("fin_deposit", "bank", branch, "org", company, "bizdate", new Date(0), "amount", new BigDecimal("1000"));
        saved("fin_loan", "bank", abroad, "org", company, "bizdate", new Date(0), "amount", new BigDecimal("500"));
        // The un-audit step later relies on billno AR1: it loads this archive, and a change record
        // with srcbillno AR1 is saved for it.
        operate("generate co-data", new ArchiveGenerateCoDataService(), new AbstractTmcBizOppValidator[0],
                record("tmbrm_finorg_archive", "billno", "AR1", "billstatus", "C", "finorg", bankCate, "orgview", view));
        show("tmbrm_finorg_codata");

        // 5, 6 and 7. access application: submit, audit, generate access bank
        saved("tmc_parameter", "app", "tmbrm", "org", company, "key", "autogenaccessbank", "value", true);
        // An access bank for the category and Japan already exists, while the application below
        // asks for both China and Japan.
        saved("tmbrm_access_bank", "number", "A1", "banksetting", bankCate, "country", japan);
        // A new-bank access type with accessbycountry and survey both true; the application also
        // sets entersurvey true.
        DynamicObject newAccess = saved("tmbrm_access_type", "businesstype", "new", "accessbycountry", true, "survey", true);
        DynamicObject apply = record("tmbrm_access_apply", "billstatus", "C", "finorgtype", bankType, "banksetting", bankCate,
                "accesstype", newAccess, "company", company, "entersurvey", true, "accesscountry",
                rows(record("country", "fbasedataid", china), record("country", "fbasedataid", japan)));
        // The same unsaved application goes through three operations that have no service, so each
        // one only saves it again, reloads it with the validator's fields and prints either
        // messages or "passed".
        operate("submit access apply", null, new AbstractTmcBizOppValidator[]{new AccessApplySubmitValidator()}, apply);
        operate("audit access apply", null, new AbstractTmcBizOppValidator[]{new AccessApplyAuditValidor()}, apply);
        operate("generate access bank", null, new AbstractTmcBizOppValidator[]{new AccessBnakGenerateValidator()}, apply);

        // 8. un-audit a financial-institution archive that has a change record
        saved("tmbrm_archives_chg", "srcbillno", "AR1");
        // Loads every archive, here only AR1, with just billno selected; operate then reloads it
        // with the validator's own selector.
        operate("un-audit archive", null, new AbstractTmcBizOppValidator[]{new FinOrgArchivesUnAuditValidator()},
                TmcDataServiceHelper.load("tmbrm_finorg_archive", "billno", new QFilter[0]));
    }

    /** What the host does for one operation on the given records. */
    private static void operate(String operation, AbstractTmcBizOppService service,
                                AbstractTmcBizOppValidator[] validators, DynamicObject... records) {
        System.out.println("== " + operation);
        // Saving first gives each new record the primary key that the reload below looks up.
        SaveServiceHelper.save(records);
        // LinkedHashSet keeps the order in which fields are first listed and drops any field asked
        // for twice. Without a service, the selector starts from id alone.
        Set<String> selector = new LinkedHashSet<>(service == null ? Arrays.asList("id") : service.getSelector());
        Arrays.stream(validators).forEach(validator -> selector.addAll(validator.getSelector()));
        // Each record is reloaded with the union of the fields; for example, selectors [id,
        // billno] and [id, entryentity] give "id,billno,entryentity".
        DynamicObject[] entities = Arrays.stream(records)
                .map(r -> TmcDataServiceHelper.loadSingle(r.getPkValue(), r.getEntityName(), String.join(",", selector)))
                .toArray(DynamicObject[]::new);
        // Validators get wrappers around the same reloaded entities that process receives, and
        // each message's item1 leads back to its entity's key.
        ExtendedDataEntity[] extended = Arrays.stream(entities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        boolean failed = false;
        // Every validator runs even after an earlier one has reported, so all messages are
        // printed; failed turns true as soon as any validator reports a message.
        for (AbstractTmcBizOppValidator validator : validators) {
            validator.validate(extended);
            validator.getMessages().forEach(m -> System.out.println("  message on #" + m.item1.getDataEntity().getPkValue() + ": " + m.item2));
            failed |= !validator.getMessages().isEmpty();
        }
        // A refused operation never reaches process. An operation with no service also ends here,
        // and it prints "passed" when nothing was reported.
        if (failed || service == null) {
            System.out.println(failed ? "  refused" : "  passed");
            return;
        }
        // process changes the reloaded entities, the host saves them, and only then is
        // afterProcess called, so afterProcess runs on data that is already saved.
        service.process(entities);
        SaveServiceHelper.save(entities);
        service.afterProcess(entities);
        System.out.println("  done");
    }

    private static void show(String... entities) {
        for (String entity : entities) {
            // With an empty selector and no filters, every record of each named entity is loaded
            // and printed, in the order the names are given.
            Arrays.stream(TmcDataServiceHelper.load(entity, "", new QFilter[0])).forEach(r -> System.out.println("  saved " + r));
        }
    }

    /**
     * values holds field-name and value pairs, for example ("billno", "T1", "evaluator", 11L). An
     * odd count fails on the last name, and a name that is not a String fails its cast. The record
     * is not saved.
     */
    private static DynamicObject record(String entity, Object... values) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        return record;
    }

    /**
     * Saves the record at once and returns the same object, so later records can point at it and
     * use its key.
     */
    private static DynamicObject saved(String entity, Object... values) {
        DynamicObject record = record(entity, values);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Wraps records as an entry collection, to be set on fields such as entryentity or
     * accesscountry.
     */
    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }
}
