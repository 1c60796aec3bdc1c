/*
 * Registers PersonDeclareConfigSaveValidator for saving the individual-taxpayer declaration
 * config. After the save transaction it queues one login-info sync task per saved record through
 * the TsateTask message sender. Each message carries the record's primary key, the
 * syncGsLoginInfoAction action, supplier QXY and execute type SHYZ, so the task side can find the
 * config again by id.
 */
package kd.taxc.tsate.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.taxc.tsate.business.msg.IMsgSender;
import kd.taxc.tsate.business.msg.MsgTypeEnum;
import kd.taxc.tsate.business.msg.TsateMsgHelper;
import kd.taxc.tsate.business.msg.msgtype.TsateAccountTaskMsg;
import kd.taxc.tsate.common.constant.SupplierEnum;
import kd.taxc.tsate.common.enums.ExecuteTypeEnums;

/**
 * 汇算申报配置（自然人）-保存
 */
public class PersonDeclareConfigSaveOplugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PersonDeclareConfigSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        for (DynamicObject dyn : e.getDataEntities()) {
            // 发送登录信息同步任务
            TsateAccountTaskMsg msg = new TsateAccountTaskMsg();
            msg.setAction("syncGsLoginInfoAction");
            // The cast requires the primary key to be a Long.
            msg.setTsateDeclareConfigId((Long) dyn.getPkValue());
            msg.setSupplierEnum(SupplierEnum.QXY);
            // 添加执行类型
            msg.setExecuteTypeEnum(ExecuteTypeEnums.SHYZ);
            IMsgSender sender = TsateMsgHelper.getMsgSender(MsgTypeEnum.TsateTask);
            sender.send(msg);
        }
    }
}
