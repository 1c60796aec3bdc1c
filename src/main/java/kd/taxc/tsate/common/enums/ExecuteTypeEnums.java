package kd.taxc.tsate.common.enums;

/**
 * 任务执行类型，按名称保存在任务（tsate_task）的 executetype 上
 */
public enum ExecuteTypeEnums {
    SHYZ
}
