package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：税务主体数据服务，读取存储的 tctb_tax_main 行。
 */
public class TaxcMainDataServiceHelper {

    /**
     * Those of the orgs whose tax main row is a taxpayer.
     */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        List<Long> taxpayerOrgIds = QueryServiceHelper.query("tctb_tax_main", "org",
                        new QFilter("org", "in", orgIds).and("istaxpayer", "=", true).toArray())
                .stream().map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
        return new TaxResult<>(true, taxpayerOrgIds);
    }
}
