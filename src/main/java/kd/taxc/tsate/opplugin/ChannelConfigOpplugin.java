/*
 * Switches off the linked channel rows when declaration channel configs are disabled: each
 * tsate_declare_channel row whose declarechannel points at a disabled config gets enable set to
 * "0". The work runs after the operation transaction and saves all changed rows in one call. Any
 * other operation key does nothing here.
 */
package kd.taxc.tsate.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
  * 申报渠道配置操作：禁用时同步禁用关联的申报渠道数据
  */
public class ChannelConfigOpplugin extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        //申报渠道禁用
        if("disable".equals(operationKey)){
            // Primary keys of the disabled configs, matched below against the declarechannel
            // reference of channel rows.
            List<Long> ids =  Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(ids)) {
                // Only enable and id are loaded, which is all the save needs; an empty result
                // skips the save.
                DynamicObject[] channelObjs = BusinessDataServiceHelper.load("tsate_declare_channel", "enable,id",
                        new QFilter[]{new QFilter("declarechannel", "in", ids)});
                if(channelObjs != null && channelObjs.length > 0 ){
                    for (DynamicObject obj : channelObjs) {
                        obj.set("enable", "0"); // 设置新状态为禁用
                    }

                    // 保存更改
                    SaveServiceHelper.save(channelObjs);
                }
            }
        }
    }
}
