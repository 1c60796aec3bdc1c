package kd.taxc.tsate.opplugin.ckts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 同组织同纳税人识别号不允许有超过1条的启用配置
 */
public class CktsHgDimValidator extends AbstractValidator {

  @Override
  public void validate() {
    // Counts enabled configurations per organization key: one for each enabled record in this
    // batch, plus each enabled stored record outside it. Any enabled batch record whose key reaches
    // 2 or more is rejected.
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    // These ids are used to skip stored rows that belong to this batch, so a record is never
    // counted from both memory and the database.
    List<Long> opPks = Arrays.stream(dataEntities)
      .map(dataEntity -> (Long) dataEntity.getBillPkId())
      .collect(Collectors.toList());
    // 同纳税人识别号不允许有多条启用配置数据
    Map<String, Integer> orgExistNums = new HashMap<>(8);
    // Every enabled record in the batch counts once; on enable every record counts. Two such batch
    // records with the same organization both fail.
    for (ExtendedDataEntity entity : dataEntities) {
      if (!this.isEnabled(entity)) {
        continue;
      }
      String dim = this.getDimensionValue(entity.getDataEntity());
      orgExistNums.computeIfAbsent(dim, key -> 0);
      orgExistNums.put(dim, orgExistNums.get(dim) + 1);
    }
    // 查看db中存在的同纳税人识别号
    List<Long> orgIds = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("org.id"))
      .collect(Collectors.toList());
    // Only stored rows with enable = "1" count.
    DynamicObjectCollection dbDyns = QueryServiceHelper.query("tsate_ckts_hg", "id,org.id"
      , new QFilter[]{new QFilter("org", "in", orgIds), new QFilter("enable", "=", "1")});
    for (DynamicObject dbDyn : dbDyns) {
      Long dbPk = dbDyn.getLong("id");
      // The in-memory copy already counted this record, possibly with a changed organization.
      if (opPks.contains(dbPk)) {
        continue;
      }
      String dim = this.getDimensionValue(dbDyn);
      orgExistNums.computeIfAbsent(dim, key -> 0);
      orgExistNums.put(dim, orgExistNums.get(dim) + 1);
    }
    // 判断
    for (ExtendedDataEntity entity : dataEntities) {
      if (!this.isEnabled(entity)) {
        continue;
      }
      String dim = this.getDimensionValue(entity.getDataEntity());
      int existNum = orgExistNums.getOrDefault(dim, 0);
      // For example, one enabled batch record plus one enabled stored row with the same
      // organization gives 2, so it is rejected.
      if (existNum > 1) {
        String erro = ResManager.loadKDString("同一个纳税人识别号不允许存在两条启用的配置数据。"
          , "CktsHgSaveOp_1", "taxc-tsate-opplugin", new Object[0]);
        this.addFatalErrorMessage(entity, erro);
      }

    }


  }

  /**
   * A disabled record can't make a second enabled configuration, unless this operation enables it.
   */
  private boolean isEnabled(ExtendedDataEntity entity) {
    return "enable".equals(this.getOperateKey()) || "1".equals(entity.getDataEntity().getString("enable"));
  }

  /**
   * Query rows expose "org.id" and loaded entities expose "org". The key is the id rendered as
   * text, e.g. 123 becomes "123". Property names are tried in this order.
   */
  public String getDimensionValue(DynamicObject dynamicObject) {
    if (dynamicObject.containsProperty("org_id")) {
      return "" + dynamicObject.getLong("org_id");
    } else if (dynamicObject.containsProperty("org.id")) {
      return"" + dynamicObject.getLong("org.id");
    } else {
      return "" + dynamicObject.getLong("org");
    }
  }


}
