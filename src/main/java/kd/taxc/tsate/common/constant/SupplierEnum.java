package kd.taxc.tsate.common.constant;

/**
 * 申报渠道供应商，按名称保存在申报渠道（tsate_declare_channel）的 supplier 上
 */
public enum SupplierEnum {
    QXY
}
