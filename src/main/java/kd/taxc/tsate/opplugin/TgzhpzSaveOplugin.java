/*
 * Validates and normalizes hosted-account configs on save, then fills their number and name. The
 * nested validator passes each account and optional phone number through
 * TsateTgzhzcBusiness.resetPhoneNumber and checks them with validatePhoneNumber. It writes the
 * normalized strings back onto the entity. beginOperationTransaction then copies the id into
 * number and the account into name.
 */
package kd.taxc.tsate.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tsate.business.TsateTgzhzcBusiness;

/**
 * 托管账户配置-保存
 *
 */
public class TgzhpzSaveOplugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new TgzhpzValidator());
    }

    class TgzhpzValidator extends AbstractValidator {
        @Override
        public void validate() {
            for (ExtendedDataEntity entity : getDataEntities()) {
                DynamicObject dyn = entity.getDataEntity();
                String tgzh = dyn.getString("tgzh");
                tgzh = TsateTgzhzcBusiness.resetPhoneNumber(tgzh);
                // Unlike the phone number below, the account is checked even when blank.
                if (!TsateTgzhzcBusiness.validatePhoneNumber(tgzh)) {
                    addFatalErrorMessage(entity, ResManager.loadKDString("请输入正确的托管账号！","TgzhpzSaveOplugin_0", "taxc-tsate-opplugin", new Object[]{}));
                }
                String telephone = dyn.getString("telephone");
                telephone = TsateTgzhzcBusiness.resetPhoneNumber(telephone);
                if (StringUtil.isNotBlank(telephone)&&!TsateTgzhzcBusiness.validatePhoneNumber(telephone)) {
                    addFatalErrorMessage(entity, ResManager.loadKDString("手机号格式不正确！","TgzhpzSaveOplugin_1", "taxc-tsate-opplugin", new Object[]{}));
                }
                // The normalized values are written back even when a check above failed.
                dyn.set("tgzh",tgzh);
                dyn.set("telephone",telephone);
            }
        }
    }

    /*
     * 将id赋值给编码，托管账号赋值给名称
     * */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject dyn : e.getDataEntities()) {
            // Runs after validation has rewritten tgzh, so name receives the normalized account.
            dyn.set("number", dyn.getString("id"));
            dyn.set("name", dyn.getString("tgzh"));
        }
    }
}
