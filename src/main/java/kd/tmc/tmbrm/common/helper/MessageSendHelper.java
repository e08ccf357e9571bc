/*
 * Builds and saves one bos_message for a rejected task, addressed to the task's evaluator and
 * carrying the task's id.
 */
package kd.tmc.tmbrm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * <p>
 *     评价任务驳回消息发送
 * </p>
 */
public class MessageSendHelper {

    /**
     * 通知评价人其评价任务已被驳回，消息中带上任务编号与驳回意见
     */
    public static void sendMessage(Long taskId) {
        // Only the three fields the message needs are loaded.
        DynamicObject task = TmcDataServiceHelper.loadSingle(taskId, "tmbrm_evalute_task", "billno,evaluator,ratifytext");
        DynamicObject message = BusinessDataServiceHelper.newDynamicObject("bos_message");
        message.set("receiver", task.getLong("evaluator"));
        message.set("title", ResManager.loadKDString("评价任务被驳回", "MessageSendHelper_0", "tmc-tmbrm-business", new Object[0]));
        // %1$s takes billno and %2$s takes ratifytext, so the rejection opinion must already be
        // saved on the task before this is called.
        message.set("content", ResManager.loadKDString("评价任务“%1$s”已被驳回，驳回意见：%2$s", "MessageSendHelper_1",
                "tmc-tmbrm-business", new Object[]{task.getString("billno"), task.getString("ratifytext")}));
        message.set("taskid", taskId);
        SaveServiceHelper.save(new DynamicObject[]{message});
    }
}
