/*
 * Tests the evaluation-report review operation end to end. Each test stores a schedule, three
 * submitted tasks and a report awaiting check, runs the service on one unsaved check record, then
 * reloads the stored records to assert their state. Approval should mark the report and the
 * schedule checked, ratify every task with the check opinion and the current user, and send no
 * message. Rejection should reset only the tasks named in the check's rows and message each of
 * their evaluators.
 */
package kd.tmc.tmbrm.business.opservice.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tmbrm.StoreTestCase;

public class EvalReportCheckServiceTest extends StoreTestCase {

    /**
     * Set by givenReportWithThreeTasks; JUnit makes a new instance for each test method, so these
     * never carry over between tests.
     */
    private DynamicObject schedule;
    private DynamicObject[] tasks;
    private DynamicObject report;

    private void givenReportWithThreeTasks() {
        schedule = saved("tmbrm_eval_schedule", "schstatus", "toevaluated");
        tasks = new DynamicObject[3];
        for (int i = 0; i < 3; i++) {
            // Evaluators 20, 21 and 22 and bill numbers T0 to T2 follow the loop index, which is
            // how the reject test knows each message's receiver and text.
            tasks[i] = saved("tmbrm_evalute_task", "billno", "T" + i, "schedule", schedule, "evaluator", 20L + i,
                    "billstatus", "C", "evaluatestatus", "toevaluate");
        }
        report = saved("tmbrm_eval_report", "evalschedule", schedule, "reportstatus", "tocheck");
    }

    private void review(DynamicObject check) {
        EvalReportCheckService service = new EvalReportCheckService();
        DynamicObject[] checks = {check};
        // Runs process, then afterProcess, in that order, so the assertions cover the whole
        // operation without depending on which step makes each change.
        service.process(checks);
        service.afterProcess(checks);
    }

    private static DynamicObject load(DynamicObject record) {
        // Reloads from the store by key and entity, so assertions see what was saved rather than
        // the objects kept in the fields.
        return TmcDataServiceHelper.loadSingle(record.getPkValue(), record.getEntityName(), "");
    }

    @Test
    public void approveChecksReportAndScheduleAndRatifiesEveryTask() {
        givenReportWithThreeTasks();
        review(record("tmbrm_eval_check", "ispass", true, "reportid", report.getPkValue(), "checkopinion", "good"));

        DynamicObject savedReport = load(report);
        assertEquals("checked", savedReport.getString("reportstatus"));
        assertEquals(USER_ID, savedReport.getLong("checker"));
        assertEquals("good", savedReport.getString("checkopinion"));
        assertEquals("checked", load(schedule).getString("schstatus"));
        for (DynamicObject task : tasks) {
            DynamicObject savedTask = load(task);
            assertEquals("ratify", savedTask.getString("evaluatestatus"));
            assertEquals("good", savedTask.getString("ratifytext"));
            assertEquals(USER_ID, savedTask.getLong("ratifyuser"));
        }
        assertEquals(0, TmcDataServiceHelper.load("bos_message", "", new QFilter[0]).length);
    }

    @Test
    public void rejectResetsOnlyTheNamedTasksAndMessagesTheirEvaluators() {
        givenReportWithThreeTasks();
        review(record("tmbrm_eval_check", "ispass", false, "reportid", report.getPkValue(), "entryentity", rows(
                record("entry", "taskid", tasks[0].getPkValue(), "rejectopinion", "late"),
                record("entry", "taskid", tasks[2].getPkValue(), "rejectopinion", "incomplete"))));

        assertEquals("reject", load(report).getString("reportstatus"));
        // Reject opinions are joined in row order with a semicolon after each, giving
        // late;incomplete;.
        assertEquals("late;incomplete;", load(report).getString("checkopinion"));
        assertEquals("toevaluated", load(schedule).getString("schstatus"));
        DynamicObject first = load(tasks[0]);
        assertEquals("A", first.getString("billstatus"));
        assertEquals("unsettle", first.getString("evaluatestatus"));
        assertEquals("late", first.getString("ratifytext"));
        assertEquals("incomplete", load(tasks[2]).getString("ratifytext"));
        // Task 1 is named in no row, so it keeps status C and has no ratify text.
        DynamicObject untouched = load(tasks[1]);
        assertEquals("C", untouched.getString("billstatus"));
        assertNull(untouched.get("ratifytext"));

        // Each message becomes receiver:content and the list is sorted, so the order of creation
        // does not matter; 20 and 22 are the evaluators of T0 and T2.
        List<String> messages = Arrays.stream(TmcDataServiceHelper.load("bos_message", "", new QFilter[0]))
                .map(m -> m.getLong("receiver") + ":" + m.getString("content")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("20:评价任务“T0”已被驳回，驳回意见：late", "22:评价任务“T2”已被驳回，驳回意见：incomplete"), messages);
    }
}
