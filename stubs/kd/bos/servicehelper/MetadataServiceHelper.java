package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * 平台替身（stand-in for the platform）：实体元数据。
 */
public class MetadataServiceHelper {

    /**
     * Builds a fresh type with only the name, where the platform's type also describes the
     * entity's properties.
     */
    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName);
    }
}
