package kd.taxc.bdtaxr.common.dto;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：服务调用结果。
 */
public class TaxResult<T> {

    private final boolean success;

    private final T data;

    public TaxResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
