/*
 * Applies a review decision to an evaluation report and propagates it to the report's schedule and
 * tasks. On approval, the report and schedule are marked checked, and every task of the schedule
 * is ratified with the overall opinion. On rejection, the report stores the concatenated per-entry
 * reject opinions and the schedule goes back to "to be evaluated." Only the tasks named in the
 * check entries are reset to saved/unsettled with their own opinion. Rejections then send one
 * message per entry task in afterProcess.
 */
package kd.tmc.tmbrm.business.opservice.evaluation;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tmbrm.common.enums.EvalReportStatusEnum;
import kd.tmc.tmbrm.common.enums.EvaluationTaskStatusEnum;
import kd.tmc.tmbrm.common.enums.ScheduleStatusEnum;
import kd.tmc.tmbrm.common.helper.MessageSendHelper;

/**
 * <p>
 *     报告审核服务类
 * </p>
 */
public class EvalReportCheckService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // The entry fields taskid and rejectopinion are the ones a rejection depends on. ispass,
        // reportid and checkopinion drive the decision itself.
        List<String> selector = super.getSelector();
        selector.add("ispass");
        selector.add("reportid");
        selector.add("checkopinion");
        selector.add("entryentity");
        selector.add("entryentity.eval_task");
        selector.add("entryentity.evalorg");
        selector.add("entryentity.taskid");
        selector.add("entryentity.orgid");
        selector.add("entryentity.rejectopinion");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Each check record is handled independently. Report, schedule and tasks are each saved as
        // soon as they are updated, not batched across checks.
        for (DynamicObject check : dataEntities) {
            boolean isPass = check.getBoolean("ispass");
            Long reportId = check.getLong("reportid");
            // Only the fields that updateReport and the schedule lookup touch are loaded.
            DynamicObject report = TmcDataServiceHelper.loadSingle(reportId, "tmbrm_eval_report", "evalschedule,reportstatus,checker,checkopinion,checktime");

            if (isPass) {
                doPassExecute(check, report);
            } else {
                doNotPassExecute(check, report);
            }
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject check : dataEntities) {
            boolean isPass = check.getBoolean("ispass");
            if (isPass) {
                continue;
            }
            sendMessage(check);
        }
    }

    private void doPassExecute(DynamicObject check, DynamicObject report) {
        updateReport(report, check, true);
        // The schedule id is read from the freshly loaded report, not from the check record.
        Long scheduleId = report.getDynamicObject("evalschedule").getLong("id");
        updateSchedule(scheduleId, true);
        DynamicObject[] tasks = getTasks(scheduleId, check, true);
        updateTask(tasks, check, true);
    }

    private void doNotPassExecute(DynamicObject check, DynamicObject report) {
        updateReport(report, check, false);
        Long scheduleId = report.getDynamicObject("evalschedule").getLong("id");
        updateSchedule(scheduleId, false);
        DynamicObject[] tasks = getTasks(scheduleId, check, false);
        updateTask(tasks, check, false);
    }

    private void sendMessage(DynamicObject check) {
        DynamicObjectCollection entrys = check.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entrys) {
            MessageSendHelper.sendMessage(entry.getLong("taskid"));
        }
    }

    private void updateReport(DynamicObject report, DynamicObject check, boolean pass) {
        report.set("reportstatus", pass ? EvalReportStatusEnum.CHECKED.getValue() : EvalReportStatusEnum.REJECT.getValue());
        report.set("checker", RequestContext.get().getCurrUserId());
        if (pass) {
            report.set("checkopinion", check.getString("checkopinion"));
        } else {
            // Entry opinions are joined with a trailing separator. For example, entries "late" and
            // "incomplete" produce "late;incomplete;". An empty entry list gives an empty string.
            DynamicObjectCollection checkEntrys = check.getDynamicObjectCollection("entryentity");
            StringBuilder opinions = new StringBuilder();
            for (DynamicObject entry : checkEntrys) {
                opinions.append(entry.getString("rejectopinion")).append(";");
            }
            report.set("checkopinion", opinions.toString());
        }
        report.set("checktime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{report});
    }

    private void updateSchedule(Long scheduleId, boolean pass) {
        DynamicObject schedule = TmcDataServiceHelper.loadSingle(scheduleId, "tmbrm_eval_schedule", "schstatus");
        // A rejection moves the schedule back to the evaluation stage rather than to a rejected
        // state.
        schedule.set("schstatus", pass ? ScheduleStatusEnum.CHECKED.getValue() : ScheduleStatusEnum.TOEVALUATED.getValue());
        SaveServiceHelper.save(new DynamicObject[]{schedule});
    }

    private DynamicObject[] getTasks(Long scheduleId, DynamicObject check, boolean pass) {
        // Every task of the schedule is loaded. Approval keeps them all, while rejection narrows
        // the list below.
        DynamicObject[] tasks = TmcDataServiceHelper.load("tmbrm_evalute_task",
            "evaluator,billstatus,evaluatestatus,ratifyuser,ratifytext,",
            new QFilter[]{new QFilter("schedule", "=", scheduleId)});
        // 驳回时只更新选中的报告对应的任务
        DynamicObjectCollection checkEntrys = check.getDynamicObjectCollection("entryentity");
        if (!pass) {
            // Tasks are matched by id against the entries' taskid values. A task of the schedule
            // that is not listed is left unchanged on rejection.
            Set<Long> noPassTaskIds = checkEntrys.stream().map(o -> o.getLong("taskid")).collect(Collectors.toSet());
            tasks = Arrays.stream(tasks).filter(o -> noPassTaskIds.contains(o.getLong("id"))).toArray(DynamicObject[]::new);
        }
        return tasks;
    }

    private void updateTask(DynamicObject[] tasks, DynamicObject check, boolean pass) {
        for (DynamicObject task : tasks) {
            // 驳回时单据状态更新为保存、评价状态为未结清，并写入驳回意见
            if (!pass) {
                DynamicObjectCollection checkEntrys = check.getDynamicObjectCollection("entryentity");
                // Each task reaching this point came through the taskid filter in getTasks, so a
                // matching entry exists. If an id appears in several entries, the first one's
                // opinion wins.
                DynamicObject currEntry = checkEntrys.stream().filter(o -> task.getLong("id") == o.getLong("taskid")).findFirst().get();
                task.set("billstatus", BillStatusEnum.SAVE.getValue());
                task.set("ratifytext", currEntry.getString("rejectopinion"));
            } else {
                // 通过时将评审意见赋值
                task.set("ratifytext", check.getString("checkopinion"));
            }
            // Every updated task records the current user as ratifyuser, whether it was approved
            // or rejected.
            task.set("evaluatestatus", pass ? EvaluationTaskStatusEnum.RATIFY.getValue() : EvaluationTaskStatusEnum.UNSETTLE.getValue());
            task.set("ratifyuser", RequestContext.get().getCurrUserId());
        }
        // Tasks are saved as one batch. On rejection the array may be empty when no entry matches
        // a task of the schedule.
        SaveServiceHelper.save(tasks);
    }

}
