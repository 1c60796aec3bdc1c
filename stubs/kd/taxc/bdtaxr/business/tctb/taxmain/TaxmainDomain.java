package kd.taxc.bdtaxr.business.tctb.taxmain;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税务基础资料替代（replacement for the tax base-data module）：税务主体数据，按组织加载 tctb_tax_main 行。
 */
public class TaxmainDomain {

    private String queryFileds;

    private List<DynamicObject> taxmains = Arrays.asList();

    public void setQueryFileds(String queryFileds) {
        this.queryFileds = queryFileds;
    }

    public void loadByOrgIds(List<Long> orgIds) {
        taxmains = Arrays.asList(BusinessDataServiceHelper.load("tctb_tax_main", queryFileds,
                new QFilter[]{new QFilter("org", "in", orgIds)}));
    }

    /**
     * That org's unified social credit code for that taxation system, or null.
     */
    public String getNsrsbh(Long orgId, Long taxationSysId) {
        for (DynamicObject taxmain : taxmains) {
            if (orgId != null && taxmain.getLong("org") == orgId && taxmain.get("taxorgentry") != null) {
                for (DynamicObject entry : taxmain.getDynamicObjectCollection("taxorgentry")) {
                    if (entry.getLong("entry_taxationsys") == taxationSysId) {
                        return entry.getString("entry_unifiedsocialcode");
                    }
                }
            }
        }
        return null;
    }
}
