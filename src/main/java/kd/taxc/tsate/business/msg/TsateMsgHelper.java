/*
 * Builds a sender that writes each message as a new row of the type's entity. It copies the
 * action, the declare config id, the supplier name and, when set, the execute type name, then
 * saves that single row.
 */
package kd.taxc.tsate.business.msg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 消息发送：每条消息保存为一行任务数据，由任务服务执行
 */
public class TsateMsgHelper {

    public static IMsgSender getMsgSender(MsgTypeEnum msgType) {
        return msg -> {
            DynamicObject task = BusinessDataServiceHelper.newDynamicObject(msgType.getEntityName());
            task.set("action", msg.getAction());
            task.set("declareconfig", msg.getTsateDeclareConfigId());
            // The supplier must be set before send, because its name is read here without a null
            // check.
            task.set("supplier", msg.getSupplierEnum().name());
            if (msg.getExecuteTypeEnum() != null) {
                task.set("executetype", msg.getExecuteTypeEnum().name());
            }
            SaveServiceHelper.save(new DynamicObject[]{task});
        };
    }
}
