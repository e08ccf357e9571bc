/*
 * Prepares evaluation tasks on save by recording the current user as evaluator and choosing which
 * base-data entity the financial-institution entries refer to. The choice depends on the task's
 * schedule: bank-type schedules evaluated by headquarters use "bd_bankcgsetting", and all others
 * use "bd_finorginfo". EvalTaskHelper then fills the finorg and country entries for that type.
 */
package kd.tmc.tmbrm.business.opservice.evaluation;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.tmbrm.common.enums.EvalWayEnum;
import kd.tmc.tmbrm.common.helper.EvalTaskHelper;

/**
 * <p>
 *     评价任务保存服务类
 * </p>
 */
public class EvaluationTaskSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("evaluator");
        selectors.add("schedule");
        selectors.add("evaluatestatus");
        selectors.add("finorgtype");
        selectors.add("entryentity");
        selectors.add("entryentity.finorg");
        selectors.add("entryentity.country");
        selectors.add("org");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject task : dataEntities) {
            // The evaluator is overwritten on every save with whoever performs the save.
            task.set("evaluator", RequestContext.get().getCurrUserId());
            DynamicObject schedule = task.getDynamicObject("schedule");

            // 银行类型且总部评价时使用银行类别，其余使用金融机构
            String finOrgType = FinOrgTypeEnum.BANK.getNumber().equals(schedule.getDynamicObject("fintype").get("number")) &&
                    EvalWayEnum.HEAD.getValue().equals(schedule.getString("evalway")) ? "bd_bankcgsetting" : "bd_finorginfo";
            task.set("finorgtype", finOrgType);
            // finorgtype is set on the task before this call, and the same value is passed in
            // explicitly.
            EvalTaskHelper.setFinOrgAndCountryEntry(task, finOrgType);
        }
    }

}
