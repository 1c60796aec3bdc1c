/*
 * Turns a list of declare-config ids into login-sync tasks. Each config is loaded with its org,
 * and TsateCommonConfig looks up that org's enabled channel suppliers. One TsateAccountTaskMsg per
 * config and supplier then goes to the TsateTask sender, which stores it as a task row.
 */
package kd.taxc.tsate.business;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tsate.business.config.TsateCommonConfig;
import kd.taxc.tsate.business.msg.MsgTypeEnum;
import kd.taxc.tsate.business.msg.TsateMsgHelper;
import kd.taxc.tsate.business.msg.msgtype.TsateAccountTaskMsg;
import kd.taxc.tsate.common.constant.SupplierEnum;

/**
 * 申报登录配置业务
 */
public class TsateDeclareConfigBusiness {

    /**
     * 按供应商同步登录信息：每个配置的组织的每个供应商发送一条任务消息
     */
    public static void syncLoginInfoLifecycleBySupplier(List<Long> ids) {
        DynamicObject[] configs = BusinessDataServiceHelper.load("tsate_declare_config", "id,org",
                new QFilter("id", "in", ids).toArray());
        for (DynamicObject config : configs) {
            // An org with no enabled channel yields no supplier, so its config sends no message.
            for (SupplierEnum supplier : TsateCommonConfig.getInstance().getAllSupplier(config.getLong("org"))) {
                TsateAccountTaskMsg msg = new TsateAccountTaskMsg();
                msg.setAction("syncLoginInfoAction");
                msg.setTsateDeclareConfigId(config.getLong("id"));
                msg.setSupplierEnum(supplier);
                TsateMsgHelper.getMsgSender(MsgTypeEnum.TsateTask).send(msg);
            }
        }
    }
}
