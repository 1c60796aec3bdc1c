package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * 平台替身（stand-in for the platform）：按条件删除存储行。
 */
public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.find(entityName, filters);
        DataStore.table(entityName).values().removeAll(rows);
    }
}
