package kd.taxc.bdtaxr.common.constant.tctb;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：税务主体的常量。
 */
public class TaxcMainConstant {

    /**
     * 税务主体（tctb_tax_main）的基本查询字段
     */
    public static final String TAXC_ORG_MAIN_FILED = "id,org,istaxpayer,taxorgentry.entry_taxationsys";
}
