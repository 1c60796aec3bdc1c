package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台替身（stand-in for the platform）：一个校验器的校验结果。
 */
public class ValidateResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
