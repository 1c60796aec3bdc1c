/*
 * Keeps the category config tables in step with the declaration config summary table. On enable, a
 * validator rejects any record whose org and group already have another enabled summary config,
 * counting both stored rows and earlier rows of the same batch. When the transaction ends, enable
 * and disable copy the new enable value onto the matching category records, and delete removes
 * them. The category form for each group comes from LoginCategoryFormEnum, and category records
 * are found by the summary records' own ids.
 */
package kd.taxc.tsate.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tsate.common.enums.LoginCategoryFormEnum;

/**
 * 申报配置总表：启用校验，启用、禁用、删除时同步各分类配置表
 */
public class TsateAllDecareConfigSynOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // group, org and enable must be loaded because the validator and endOperationTransaction
        // read them from the data entities.
        e.getFieldKeys().add("group");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                if ("enable".equals(getOperateKey())) {
                    List<Object> orgs = Arrays.stream(getDataEntities()).map(item -> item.getDataEntity().get("org.id")).collect(Collectors.toList());
                    // Stored configs that are already enabled for any org of the batch; disabled
                    // rows never block.
                    DynamicObjectCollection query = QueryServiceHelper.query("tsate_declare_config_all", "org,id,group", new QFilter("enable", "=", "1").and("org", "in", orgs).toArray());
                    // Keys look like orgId_groupId; if the table already holds several enabled
                    // rows for one key, the merge function keeps the first id.
                    Map<String, Object> orgIdMap = query.stream().collect(Collectors.toMap(config -> config.getString("org") + "_" + config.getString("group"), config ->
                            config.getString("id"), (m, n) -> m));
                    for (ExtendedDataEntity dataEntity : getDataEntities()) {
                        Object id = dataEntity.getDataEntity().getString("id");
                        String orgid = dataEntity.getDataEntity().getString("org.id");
                        String groupid = dataEntity.getDataEntity().getString("group.id");
                        String key = orgid + "_" + groupid;
                        // Example: stored enabled id 100 for org 5, group 7 gives key 5_7 -> 100;
                        // enabling id 200 with org 5 and group 7 fails, while id 100 itself
                        // passes.
                        if (orgIdMap.containsKey(key) && !orgIdMap.get(key).equals(id)) {
                            addFatalErrorMessage(dataEntity, ResManager.loadKDString("同一个纳税人识别号不允许存在两条启用的配置数据。",
                                    "TsateAllDecareConfigSynOp_0", "taxc-tsate-opplugin", new Object[]{}));
                        } else {
                            // Recording the passing entity makes a later entity of the same batch
                            // with the same key fail, even when nothing is stored yet.
                            orgIdMap.put(key, id);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        //启用、禁用时同步修改分类配置表的状态
        if ("disable".equals(operationKey) || "enable".equals(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // 按 group 分组
            Map<Long, List<DynamicObject>> groupIdToRuleMap = Stream.of(dataEntities).collect(Collectors.groupingBy(dataEntity -> dataEntity.getDynamicObject("group").getLong("id")));
            // 遍历每个 group
            for (Map.Entry<Long, List<DynamicObject>> entry : groupIdToRuleMap.entrySet()) {
                // 获取对应的表单 ID
                String formId = LoginCategoryFormEnum.getCategoryByGroupId(entry.getKey()).getFormId();
                // The summary ids are loaded directly from the category form, so a category record
                // shares its primary key with its summary record.
                List<Long> configId = entry.getValue().stream().map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
                DynamicObject[] sbxRuleArray = BusinessDataServiceHelper.load(configId.toArray(),
                        EntityMetadataCache.getDataEntityType(formId));
                List<DynamicObject> updateList = new ArrayList<>(10);
                for (DynamicObject rule : sbxRuleArray) {
                    // Every category record gets the enable value of the first operated entity,
                    // not of its own summary record.
                    rule.set("enable", e.getDataEntities()[0].getString("enable"));
                    updateList.add(rule);
                }
                SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
            }
        }
        if ("delete".equals(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // 按 group 分组
            Map<Long, List<DynamicObject>> groupIdToRuleMap = Stream.of(dataEntities).collect(Collectors.groupingBy(dataEntity -> dataEntity.getDynamicObject("group").getLong("id")));
            // 遍历每个 group
            for (Map.Entry<Long, List<DynamicObject>> entry : groupIdToRuleMap.entrySet()) {
                // 获取对应的表单 ID
                String formId = LoginCategoryFormEnum.getCategoryByGroupId(entry.getKey()).getFormId();
                List<Long> configId = entry.getValue().stream().map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
                // Deletes category rows with the same ids as the deleted summary records, one
                // delete call per group.
                DeleteServiceHelper.delete(formId, new QFilter[]{new QFilter("id", "in", configId)});
            }
        }
    }

}
