/*
 * Maps each message type to the entity name under which its messages are stored as rows.
 */
package kd.taxc.tsate.business.msg;

/**
 * 消息类型及其保存的实体
 */
public enum MsgTypeEnum {
    TsateTask("tsate_task");

    private final String entityName;

    MsgTypeEnum(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
