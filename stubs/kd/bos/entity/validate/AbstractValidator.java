package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 平台替身（stand-in for the platform）：操作校验器，平台给出操作数据和操作标识后调用 validate。
 */
public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;

    private String operateKey;

    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /**
     * Keeps only the row id and the message, with no error level or row index as the platform
     * records.
     */
    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.getAllErrorInfo().add(new OperateErrorInfo(dataEntity.getBillPkId(), message));
    }
}
