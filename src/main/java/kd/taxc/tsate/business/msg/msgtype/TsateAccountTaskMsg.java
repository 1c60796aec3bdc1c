/*
 * A mutable carrier for one task. The caller fills the action, declare config id, supplier and
 * optionally the execute type through setters. TsateMsgHelper's sender then reads them back into a
 * task row.
 */
package kd.taxc.tsate.business.msg.msgtype;

import kd.taxc.tsate.common.constant.SupplierEnum;
import kd.taxc.tsate.common.enums.ExecuteTypeEnums;

/**
 * 账户任务消息：交给任务服务执行的动作
 */
public class TsateAccountTaskMsg {

    private String action;

    private Long tsateDeclareConfigId;

    /**
     * Required by the sender, which stores its name.
     */
    private SupplierEnum supplierEnum;

    /**
     * Optional: when left null, the stored task gets no execute type.
     */
    private ExecuteTypeEnums executeTypeEnum;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getTsateDeclareConfigId() {
        return tsateDeclareConfigId;
    }

    public void setTsateDeclareConfigId(Long tsateDeclareConfigId) {
        this.tsateDeclareConfigId = tsateDeclareConfigId;
    }

    public SupplierEnum getSupplierEnum() {
        return supplierEnum;
    }

    public void setSupplierEnum(SupplierEnum supplierEnum) {
        this.supplierEnum = supplierEnum;
    }

    public ExecuteTypeEnums getExecuteTypeEnum() {
        return executeTypeEnum;
    }

    public void setExecuteTypeEnum(ExecuteTypeEnums executeTypeEnum) {
        this.executeTypeEnum = executeTypeEnum;
    }
}
