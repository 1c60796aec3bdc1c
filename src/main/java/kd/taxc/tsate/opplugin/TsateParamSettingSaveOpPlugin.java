/*
 * Before the save transaction, replaces each parameter-setting value stored as plaintext (type
 * "1") with its encoded form from TsateParamSettingUtil.
 */
package kd.taxc.tsate.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.taxc.tsate.common.util.sec.TsateParamSettingUtil;

/**
 * @Description 类描述：【参数设置表】保存前操作：对明文值进行加密处理
 */
public class TsateParamSettingSaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        if ("save".equals(operationKey)) {
            for (DynamicObject dyn : dataEntities) {
                String type = dyn.getString("type");
                String value = dyn.getString("value");
                if ("1".equals(type)) {
                    //明文
                    String encodeValue = TsateParamSettingUtil.getEncodeValue(value);
                    // Setting the type to "2" together with the value means the record is not
                    // encoded again on a later save, because only type "1" is converted.
                    dyn.set("type", "2");
                    dyn.set("value", encodeValue);
                }
            }
        }
    }


}
