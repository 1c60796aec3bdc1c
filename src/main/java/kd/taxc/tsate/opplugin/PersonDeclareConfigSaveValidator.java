/*
 * Validates individual-taxpayer declaration configs before save. It first narrows the batch's orgs
 * to taxpayer tax-main orgs and loads their tax-main data with the unified social credit code. It
 * then groups all stored tsate_declare_config_per rows of those orgs by org, and the per-entity
 * loop reads these shared lookups instead of querying per row. For each entity the checks run in a
 * fixed order, and the first fatal error ends that entity's checks: org present, org usable, no
 * second enabled config for the org, taxpayer number present, then the credentials its login type
 * needs.
 */
package kd.taxc.tsate.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.business.tctb.taxmain.TaxmainDomain;
import kd.taxc.bdtaxr.common.constant.tctb.TaxcMainConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * 汇算申报配置（自然人）保存校验器
 */
public class PersonDeclareConfigSaveValidator extends AbstractValidator {

    // 提交检验失败记录id集合
    private Set<Long> getFailPks() {
        // Rebuilt from the validation result on every call, so it also sees errors added earlier
        // in the same validate loop; the cast requires every error's primary key to be a Long.
        return getValidateResult().getAllErrorInfo().stream().map(item -> (Long) item.getPkValue()).collect(Collectors.toSet());
    }

    /**
     * Adds the credential and enable fields to the properties loaded for the validated entities,
     * since validate reads them from each data entity.
     */
    public Set<String> preparePropertys() {
        Set<String> propKeys = super.preparePropertys();
        propKeys.add("logintype");
        propKeys.add("realnameaccount");
        propKeys.add("realnamepassword");
        propKeys.add("declarepassword");
        propKeys.add("enable");

        return propKeys;
    }

    @Override
    public void validate() {
        // 获取所有组织id
        List<Long> orgIds = getAllOrgIdFromDataEntity();

        // If the taxpayer lookup fails, orgIds keeps the raw org ids of the batch, so the
        // availability check below then accepts any org present in the batch.
        TaxResult<List<Long>> result = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(orgIds);
        if (result.isSuccess()) {
            orgIds = result.getData();
        }

        TaxmainDomain taxmainData = new TaxmainDomain();
        // Besides the standard tax-main fields, loads the unified social credit code entry; the
        // taxpayer-number check near the end of the loop reads this data through getNsrsbh.
        taxmainData.setQueryFileds(TaxcMainConstant.TAXC_ORG_MAIN_FILED + ",taxorgentry.entry_unifiedsocialcode");
        taxmainData.loadByOrgIds(orgIds);

        // 同一组织下不允许多条启用的配置数据
        DynamicObjectCollection query = QueryServiceHelper.query("tsate_declare_config_per", "id,org,enable",
                new QFilter("org", "in", orgIds).toArray());
        // Groups stored configs by org id; an org with no stored config has no key, which is why
        // the enabled check below tests for null.
        Map<Long, List<DynamicObject>> orgMap = query.stream().collect(Collectors.groupingBy(config ->
                config.getLong("org")));

        for (ExtendedDataEntity entity : this.getDataEntities()) {
            // Entities already failed by an earlier validator are skipped, so they get no extra
            // messages.
            if (getFailPks().contains(entity.getBillPkId())) {
                continue;
            }
            DynamicObject dyn = entity.getDataEntity();
            Long orgId = dyn.getLong("org.id");
            if (orgId == null || 0L == orgId) {
                addFatalErrorMessage(entity, ResManager.loadKDString("“组织”不能为空。",
                        "PersonDeclareConfigSaveValidator_0", "taxc-tsate-opplugin", new Object[]{}));
            } else if (!orgIds.contains(orgId)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("“组织”不可用。",
                        "PersonDeclareConfigSaveValidator_6", "taxc-tsate-opplugin", new Object[]{}));
            } else {
                // 一个组织启用仅允许存在一条申报配置
                if ("1".equals(dyn.getString("enable")) && orgMap.get(orgId) != null) {
                    List<DynamicObject> dynamicObjects = orgMap.get(orgId);
                    Object pkValue = dyn.getPkValue();
                    // Another record enabled with "1" for the same org blocks saving an enabled
                    // row. The row itself is excluded by comparing its primary key with the stored
                    // id.
                    Optional<DynamicObject> first = dynamicObjects.stream().filter(config -> !pkValue.equals(config.getLong("id")) && "1".equals(config.getString("enable"))).findFirst();
                    if (first.isPresent()) {
                        addFatalErrorMessage(entity, ResManager.loadKDString("同一个纳税人识别号不允许存在两条启用的配置数据。",
                                "PersonDeclareConfigSaveValidator_1", "taxc-tsate-opplugin", new Object[]{}));
                        continue;
                    }
                }

                // Taxpayer number of the org for the mainland taxation system; a blank value ends
                // the checks with the maintain-code error in the else branch.
                String nsrsbh = taxmainData.getNsrsbh(orgId, TaxationSysEnum.CHAIN_MAINLAND.getId());
                if (!StringUtils.isEmpty(nsrsbh)) {
                    String logintype = dyn.getString("logintype");
                    String realnameaccount = dyn.getString("realnameaccount");
                    String realnamepassword = dyn.getString("realnamepassword");
                    String declarepassword = dyn.getString("declarepassword");
                    // Login type "2" needs both real-name account and password; a missing account
                    // is reported alone, because continue skips the password check.
                    if ("2".equals(logintype)) {
                        if (EmptyCheckUtils.isEmpty(realnameaccount)) {
                            addFatalErrorMessage(entity, ResManager.loadKDString("请填写实名账号。",
                                    "PersonDeclareConfigSaveValidator_3", "taxc-tsate-opplugin", new Object[]{}));
                            continue;
                        }

                        if (EmptyCheckUtils.isEmpty(realnamepassword)) {
                            addFatalErrorMessage(entity, ResManager.loadKDString("请填写实名密码。",
                                    "PersonDeclareConfigSaveValidator_4", "taxc-tsate-opplugin", new Object[]{}));
                            continue;
                        }
                    }
                    // Login type "9" needs only the declare password; other login types need no
                    // credential fields in this validator.
                    if ("9".equals(logintype)) {
                        if (EmptyCheckUtils.isEmpty(declarepassword)) {
                            addFatalErrorMessage(entity, ResManager.loadKDString("请填写申报密码。",
                                "PersonDeclareConfigSaveValidator_5", "taxc-tsate-opplugin", new Object[]{}));
                        }
                    }
                } else {
                    addFatalErrorMessage(entity, ResManager.loadKDString("税务组织的统一社会信用代码为空，请先维护。",
                            "PersonDeclareConfigSaveValidator_2", "taxc-tsate-opplugin", new Object[]{}));
                }
            }
        }

    }

    // 检查纳税人识别号是否存在,保存是否存在纳税人识别号
    private void checkNsrsbh(ExtendedDataEntity[] extendedDataEntitys, TaxmainDomain taxmainData) {
        for (ExtendedDataEntity entity : extendedDataEntitys) {
            if (getFailPks().contains(entity.getBillPkId())) {
                continue;
            }
            DynamicObject tsateDeclareConfigDyn = entity.getDataEntity();
            Long orgId = tsateDeclareConfigDyn.getLong("org.id");
            String nsrsbh = taxmainData.getNsrsbh(orgId, TaxationSysEnum.CHAIN_MAINLAND.getId());
            if (orgId == null || !StringUtils.isNotEmpty(nsrsbh)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("税务组织的统一社会信用代码为空，请先维护。",
                        "TsateDeclareConfigSaveValidator_16", "taxc-tsate-opplugin", new Object[]{}));
            }
        }
    }

    private List<Long> getAllOrgIdFromDataEntity() {
        // Org id of every entity in the batch, in entity order, duplicates included.
        return Arrays.stream(getDataEntities()).map(item -> item.getDataEntity().getLong("org.id")).collect(Collectors.toList());
    }
}
