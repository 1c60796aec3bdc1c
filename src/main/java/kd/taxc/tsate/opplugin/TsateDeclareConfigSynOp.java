/*
 * After an operation's transaction ends, mirrors declare-config records into
 * tsate_declare_config_all, matching rows by the source record's id. Enable and disable copy the
 * enable flag to the existing mirror rows, and delete removes mirror rows with the same ids. Save
 * builds a fresh mirror object for each record and updates or inserts it depending on whether a
 * row with that id is already there.
 */
package kd.taxc.tsate.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.bean.BeanCopyUtils;
import kd.taxc.tsate.common.enums.LoginCategoryFormEnum;

/**
 * @Description 申报登录配置-启用、禁用、删除、保存后操作：同步信息到“申报登录配置-全部”
 */
public class TsateDeclareConfigSynOp extends AbstractOperationServicePlugIn {
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        if ("disable".equals(operationKey) || "enable".equals(operationKey)) {
            //禁用，启用操作
            DynamicObject[] dataEntities = e.getDataEntities();
            List<Long> configIds = Stream.of(dataEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
            // Mirror rows are loaded by the source ids, so a source id with no mirror row is left
            // out and gets no update.
            DynamicObject[] allConfigArry = BusinessDataServiceHelper.load(configIds.toArray(), EntityMetadataCache.getDataEntityType("tsate_declare_config_all"));
            List<DynamicObject> updateList = new ArrayList<>(10);
            for (DynamicObject config : allConfigArry) {
                // Every mirror row takes the enable value of the first data entity, not the value
                // of its own source record.
                config.set("enable", e.getDataEntities()[0].getString("enable"));
                updateList.add(config);
            }
            SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
        }
        if ("delete".equals(operationKey)) {
            //删除操作
            DynamicObject[] dataEntities = e.getDataEntities();
            List<Long> configIds = Stream.of(dataEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
            // Deletes by an id filter without loading the rows; ids with no mirror row are ignored
            // by the filter.
            DeleteServiceHelper.delete("tsate_declare_config_all", new QFilter[]{new QFilter("id", "in", configIds)});
        }
        if ("save".equals(operationKey)) {
            //修改后保存
            List<DynamicObject> updateList = new ArrayList<>(10);
            List<DynamicObject> newList = new ArrayList<>(10);
            List<Long> ids = Stream.of(e.getDataEntities()).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
            // Only the id is queried, because it is used just to decide between update and insert
            // below.
            DynamicObjectCollection configAllExistDyns = QueryServiceHelper.query("tsate_declare_config_all", "id",
                    new QFilter[]{new QFilter("id", "in", ids)});
            List<Long> configAllExistIds = configAllExistDyns.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

            for (DynamicObject dataEntity : e.getDataEntities()) {
                Object pkValue = dataEntity.getPkValue();
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tsate_declare_config_all");
                // Fields are copied from the source first. masterid, status and number are then
                // filled from the source's pk, billstatus and billno.
                BeanCopyUtils.copyDynamicObjectWithoutEntity(dataEntity, dynamicObject);
                dynamicObject.set("masterid", pkValue);
                dynamicObject.set("status", dataEntity.get("billstatus"));
                dynamicObject.set("number", dataEntity.get("billno"));
                String entityName = dataEntity.getDataEntityType().getName();
                // syncstatus is copied only when the source entity is tsate_declare_config; other
                // source forms leave it unset on the mirror.
                if ("tsate_declare_config".equals(entityName)) {
                    dynamicObject.set("syncstatus", dataEntity.get("syncstatus"));
                }
                String formId = dataEntity.getDataEntityType().getName();
                // The group is taken from the source's form id through LoginCategoryFormEnum, so
                // each mirror row records which login category form it came from.
                Long groupId = LoginCategoryFormEnum.getGroupIdByFormId(formId);
                dynamicObject.set("group", groupId);

                if (configAllExistIds.contains(pkValue)) {
                    updateList.add(dynamicObject);
                } else {
                    newList.add(dynamicObject);
                }
            }
            // The size checks avoid calling update or save with empty arrays when every record
            // falls into only one list.
            if (updateList.size() > 0) {
                SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
            }
            if (newList.size() > 0) {
                SaveServiceHelper.save(newList.toArray(new DynamicObject[0]));
            }
        }
    }
}
