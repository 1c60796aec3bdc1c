package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 平台替身（stand-in for the platform）：校验器看到的一行操作数据。
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }
}
