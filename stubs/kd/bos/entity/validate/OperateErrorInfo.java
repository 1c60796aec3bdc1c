package kd.bos.entity.validate;

/**
 * 平台替身（stand-in for the platform）：一条校验错误，属于一行数据。
 */
public class OperateErrorInfo {

    private final Object pkValue;

    private final String message;

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }
}
