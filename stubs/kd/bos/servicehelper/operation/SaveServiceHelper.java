package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * 平台替身（stand-in for the platform）：保存副本，按 id 新增或替换；没有 id 的行取得新 id。
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            DataStore.save(dataEntity);
        }
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
