/*
 * Attaches the duplicate-organization validator to every save after declaring the group, org and
 * enable fields. A saved enabled configuration is rejected when its organization already has
 * another enabled one.
 */
package kd.taxc.tsate.opplugin.ckts;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 操作插件-保存
 */
public class CktsHgSaveOp extends AbstractOperationServicePlugIn {

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    super.onPreparePropertys(e);
    e.getFieldKeys().add("group");
    e.getFieldKeys().add("org");
    e.getFieldKeys().add("enable");
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs e) {
    super.onAddValidators(e);
    e.addValidator(new CktsHgDimValidator());
  }


}
