/*
 * Enables or disables tsate_ckts_hg configurations. It declares the fields to load and attaches
 * the duplicate-organization validator only when the operation type is enable. Inside the
 * transaction it reloads every record by id and writes the enable flag directly. Any operation key
 * other than enable writes 0.
 */
package kd.taxc.tsate.opplugin.ckts;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 操作插件-启用停用
 */
public class CktsHgEnableOp extends AbstractOperationServicePlugIn {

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
    // Disabling cannot raise the number of enabled configurations for an organization, so only the
    // enable type gets the duplicate check.
    if ("enable".equals(this.operateMeta.get("type"))) {
      e.addValidator(new CktsHgDimValidator());
    }
  }

  @Override
  public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    super.beginOperationTransaction(e);
    // 直接做更新状态
    List<Long> ids = Arrays.stream(e.getDataEntities())
      .map(item -> item.getLong("id"))
      .collect(Collectors.toList());
    DynamicObject[] dyns = BusinessDataServiceHelper.load(ids.toArray()
      , MetadataServiceHelper.getDataEntityType("tsate_ckts_hg"));
    // Defaults to 0, so every key other than enable clears the flag on all loaded records.
    String enable = "0";
    if (e.getOperationKey().equals("enable")) {
      enable = "1";
    }
    for (DynamicObject dyn : dyns) {
      dyn.set("enable", enable);
    }
    SaveServiceHelper.update(dyns);
  }
}
