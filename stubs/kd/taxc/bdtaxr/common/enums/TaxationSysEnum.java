package kd.taxc.bdtaxr.common.enums;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：税收制度。
 */
public enum TaxationSysEnum {

    /**
     * 中国大陆
     */
    CHAIN_MAINLAND(1L);

    private final Long id;

    TaxationSysEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
