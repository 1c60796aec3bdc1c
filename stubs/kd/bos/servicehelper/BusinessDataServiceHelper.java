package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * 平台替身（stand-in for the platform）：加载数据，给出存储行的副本，修改后保存才生效。
 * The selected fields are not narrowed: a copy holds the whole row.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityName, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return load(type.getName(), null, new QFilter[]{new QFilter("id", "in", pkArray)});
    }

    /**
     * Gives a row with no properties until values are set, so containsProperty is false for every
     * field of the entity, unlike the platform, whose rows carry the entity's properties.
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }
}
