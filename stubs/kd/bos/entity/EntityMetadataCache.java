package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 平台替身（stand-in for the platform）：实体元数据缓存。
 */
public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entityName) {
        // Nothing is cached here: each call builds a new type that holds only the entity name.
        return MetadataServiceHelper.getDataEntityType(entityName);
    }
}
