/*
 * Registers TsateDeclareConfigSaveValidator for saving declaration configs. After the save
 * transaction it hands the primary keys of all saved records to TsateDeclareConfigBusiness in one
 * call.
 */
package kd.taxc.tsate.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.taxc.tsate.business.TsateDeclareConfigBusiness;

/**
  * 申报配置表保存
  */
public class TsateDeclareConfigSaveOpplugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new TsateDeclareConfigSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        List<Long> ids = new ArrayList<>(10);
        for (DynamicObject dyn : e.getDataEntities()) {
            // The cast requires the primary key to be a Long.
            ids.add((Long) dyn.getPkValue());
        }

        // 按供应商同步登录信息
        TsateDeclareConfigBusiness.syncLoginInfoLifecycleBySupplier(ids);

    }
}
