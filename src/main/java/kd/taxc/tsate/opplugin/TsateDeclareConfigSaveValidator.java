/*
 * Checks declare-login configuration records before they are saved and adds a fatal error to each
 * record that breaks a rule. validate loads tax-main data for every org in the batch, then runs
 * four checks in a fixed order: required fields by login type, the org's taxpayer number, clashes
 * with enabled stored configs of the same org, and special-subject prerequisites. Each check skips
 * records that already carry an error (see getFailPks), so the order decides which message a
 * record gets. A record that fails early gets no later messages.
 */
package kd.taxc.tsate.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.business.tctb.taxmain.TaxmainDomain;
import kd.taxc.bdtaxr.common.constant.tctb.TaxcMainConstant;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.bdtaxr.common.utils.DynamicObjectUtils;
import kd.taxc.tsate.business.config.TsateCommonConfig;
import kd.taxc.tsate.common.constant.SupplierEnum;

/**
 * 申报登录配置-保存校验器
 *
 */
public class TsateDeclareConfigSaveValidator extends AbstractValidator {

    /**
     * Adds no properties to the ones the base validator already prepares.
     */
    @Override
    public Set<String> preparePropertys() {
        return super.preparePropertys();
    }

    @Override
    public void validate() {
        // Has one entry per data entity, in batch order, and keeps duplicates;
        // checkNoExsitDimension builds the same list again.
        List<Long> orgIds = this.getAllOrgIdFromDataEntity();
        TaxmainDomain taxmainData = new TaxmainDomain();
        // Adds the tax-org entry's unified social credit code to the queried fields; checkNsrsbh
        // later asks this domain for each org's taxpayer number.
        taxmainData.setQueryFileds(TaxcMainConstant.TAXC_ORG_MAIN_FILED + ",taxorgentry.entry_unifiedsocialcode");
        taxmainData.loadByOrgIds(orgIds);
        TsateCommonConfig tsateCfg = TsateCommonConfig.getInstance();
        // checkFields runs first so that records without an org are failed before checkNsrsbh and
        // the later queries handle them.
        checkFields(this.getDataEntities(), tsateCfg);
        checkNsrsbh(this.getDataEntities(), taxmainData);
        checkNoExsitDimension(this.getDataEntities());
        checkSpecialSubject(this.getDataEntities(), tsateCfg);
    }

    /**
     * For records with specificsubjectlogin set, requires that the org already has a stored config
     * whose taxofficelocation is empty. It also requires that this record is not that stored
     * config, since turning it into a special one would leave the org without a non-special
     * config.
     */
    private void checkSpecialSubject(ExtendedDataEntity[] extendedDataEntitys, TsateCommonConfig tsateCfg) {
        List<ExtendedDataEntity> specialEntityList = Arrays.stream(extendedDataEntitys)
                .filter(item -> item.getDataEntity().getBoolean("specificsubjectlogin"))
                .collect(Collectors.toList());
        // Returning here avoids a query with an empty in-list when no record in the batch uses
        // special-subject login.
        if(specialEntityList.size() == 0) {
            //未启用特定主体登录
            return;
        }
        //已启用
        Set<Long> orgIds = specialEntityList.stream().map(item -> item.getDataEntity().getLong("org.id"))
                .collect(Collectors.toSet());
        QFilter q = new QFilter("org", "in", orgIds);
        // A location of null or 0 both count as unset, so the filter is org in ids AND (location
        // is null OR location = 0).
        QFilter xzqfQ = new QFilter("taxofficelocation", "is null", null);
        xzqfQ.or("taxofficelocation", "=", 0L);
        q.and(xzqfQ);
        // Reads stored rows only, so a non-special config that is being saved in this same batch
        // does not satisfy the first rule. Example: org 100 has stored config 5 with no location.
        // A new special record 9 for org 100 passes, but editing record 5 to special hits the
        // second message.
        DynamicObject[] existDeclareDyns = BusinessDataServiceHelper.load("tsate_declare_config", "id,org", new QFilter[]{q});
        Set<Long> existOrgIds = Arrays.stream(existDeclareDyns).map(item -> item.getLong("org.id")).collect(Collectors.toSet());
        Set<Long> existDynIds = Arrays.stream(existDeclareDyns).map(item -> item.getLong("id")).collect(Collectors.toSet());
        for (ExtendedDataEntity entity : extendedDataEntitys) {
            // Skips records already failed by an earlier check, so they get no special-subject
            // messages on top of their first error.
            if(getFailPks().contains(entity.getBillPkId())) {
                //key：单据id
                continue;
            }
            boolean isSpecial = entity.getDataEntity().getBoolean("specificsubjectlogin");
            if(isSpecial) {
                DynamicObject dyn = entity.getDataEntity();
                Long orgId = dyn.getLong("org.id");
                Long id = dyn.getLong("id");
                if(!existOrgIds.contains(orgId)){
                    this.addFatalErrorMessage(entity, ResManager.loadKDString("请先创建企业税的非特定主体税局登录配置。","TsateDeclareConfigSaveValidator_18","taxc-tsate-opplugin", new Object[0]));
                }
                // Both messages can be added to the same record, because this condition is tested
                // independently of the org check above.
                if(existDynIds.contains(id)) {
                    this.addFatalErrorMessage(entity, ResManager.loadKDString("修改后将无本主体税局登录配置，禁止修改“特定主体登录”字段。","TsateDeclareConfigSaveValidator_19","taxc-tsate-opplugin", new Object[0]));
                }
            }
        }
    }

    private List<Long> getAllOrgIdFromDataEntity() {
        return Arrays.stream(getDataEntities())
                .map(item -> item.getDataEntity().getLong("org.id"))
                .collect(Collectors.toList());
    }

    /**
     * Each missing required field adds one message and then continues to the next record, so a
     * record gets at most one missing-field message. The special-subject consistency rules at the
     * end apply only when logintype is present and every required field before them passed.
     */
    private void checkFields(ExtendedDataEntity[] extendedDataEntitys,TsateCommonConfig tsateCfg) {
        for (final ExtendedDataEntity entity : extendedDataEntitys) {
            if (getFailPks().contains(entity.getBillPkId())) {
                // key：单据id
                continue;
            }
            DynamicObject dyn = entity.getDataEntity();
            Long orgId = dyn.getLong("org.id");
            // Both null and 0 mean no org. The continue skips the supplier lookup, which needs a
            // real org id.
            if (orgId == null || 0L == orgId) {
                this.addFatalErrorMessage(entity, ResManager.loadKDString("“组织”不能为空。",
                        "TsateDeclareConfigSaveValidator_0",
                        "taxc-tsate-opplugin", new Object[0]));
                continue;
            }
            // The suppliers configured for the org decide whether the login identity (dlsf) is
            // required before any login-type rule is checked.
            Set<SupplierEnum> suppliers = tsateCfg.getAllSupplier(orgId);
            if (suppliers.contains(SupplierEnum.QXY)) {
                boolean dlsfCheck = checkStringPropCantBeEmpty(entity, "dlsf", ResManager.loadKDString("“登录身份”不能为空。",
                        "TsateDeclareConfigSaveValidator_2",
                        "taxc-tsate-opplugin", new Object[0]));
                if (!dlsfCheck) {
                    continue;
                }
            }
            String loginType = dyn.getString("logintype");
            boolean loginTypeCheck = checkStringPropCantBeEmpty(entity, "logintype", ResManager.loadKDString("“税局登录验证方式”不能为空。",
                    "TsateDeclareConfigSaveValidator_4",
                    "taxc-tsate-opplugin", new Object[0]));
            // When logintype is empty, the CA, newpage and special-subject rules are skipped for
            // this record, and only the empty-logintype message is added.
            if (loginTypeCheck) {
                if ("3".equals(loginType)) {
                    String prefix = ResManager.loadKDString("“CA验证登录”方式中，",
                            "TsateDeclareConfigSaveValidator_7",
                            "taxc-tsate-opplugin", new Object[0]);
                    // The CA password, cabinet number and cabinet port are checked in that order,
                    // and only the first missing one is reported.
                    boolean capasswordCheck = checkStringPropCantBeEmpty(entity, "capassword", prefix +ResManager.loadKDString("“CA密码”不能为空。",
                            "TsateDeclareConfigSaveValidator_8",
                            "taxc-tsate-opplugin", new Object[0]));
                    if (!capasswordCheck) {
                        continue;
                    }
                    boolean jghmCheck = checkStringPropCantBeEmpty(entity, "jghm", prefix +ResManager.loadKDString("“机柜号”不能为空。",
                            "TsateDeclareConfigSaveValidator_9",
                            "taxc-tsate-opplugin", new Object[0]));
                    if (!jghmCheck) {
                        continue;
                    }
                    boolean jgportCheck = checkStringPropCantBeEmpty(entity, "jgport", prefix +ResManager.loadKDString("“机柜端口”不能为空。",
                            "TsateDeclareConfigSaveValidator_10",
                            "taxc-tsate-opplugin", new Object[0]));
                    if (!jgportCheck) {
                        continue;
                    }
                }
                // Read as a Boolean wrapper so that a null value counts as not set instead of
                // failing on unboxing.
                Boolean newpage = dyn.getBoolean("newpage");
                if(newpage != null && newpage){
                    boolean usernamecheck = checkStringPropCantBeEmpty(entity, "taxmanname", ResManager.loadKDString("“个人用户名”不能为空。",
                            "TsateDeclareConfigSaveValidator_20",
                            "taxc-tsate-opplugin", new Object[0]));
                    if (!usernamecheck) {
                        continue;
                    }
                    boolean userpasswordcheck = checkStringPropCantBeEmpty(entity, "taxmanpassword", ResManager.loadKDString("“个人用户密码”不能为空。",
                            "TsateDeclareConfigSaveValidator_21",
                            "taxc-tsate-opplugin", new Object[0]));
                    if (!userpasswordcheck) {
                        continue;
                    }
                    // For a QXY supplier, dlsf was already required above, and a failure there
                    // continued the loop, so this check cannot add the same message twice.
                    boolean dlsfCheck = checkStringPropCantBeEmpty(entity, "dlsf", ResManager.loadKDString("“登录身份”不能为空。",
                            "TsateDeclareConfigSaveValidator_2",
                            "taxc-tsate-opplugin", new Object[0]));
                    if (!dlsfCheck) {
                        continue;
                    }
                }

                boolean isSpecialSubjectLogin = dyn.getBoolean("specificsubjectlogin");
                Long taxofficeLocation = dyn.getLong("taxofficelocation.id");
                String specificsubjecttype = dyn.getString("specificsubjecttype");
                if(isSpecialSubjectLogin) {
                    //启用了特定主体登录
                    if(!"7".equals(loginType)) {
                        //只能是快捷登录
                        this.addFatalErrorMessage(entity, ResManager.loadKDString("“特定主体登录”仅限于“快捷登录”方式中。","TsateDeclareConfigSaveValidator_11",
                                "taxc-tsate-opplugin", new Object[0]));
                    } else {
                        // Example: special login with logintype "7" and location 0 gives the
                        // location message; with a location present, only specificsubjecttype "1"
                        // passes.
                        if(taxofficeLocation == null || 0L == taxofficeLocation) {
                            //必须存在税局所在地
                            this.addFatalErrorMessage(entity, ResManager.loadKDString("启用“特定主体登录”，“申报税局所在地”不能为空。","TsateDeclareConfigSaveValidator_12",
                                    "taxc-tsate-opplugin", new Object[0]));
                        } else {
                            if(!"1".equals(specificsubjecttype)) {
                                this.addFatalErrorMessage(entity, ResManager.loadKDString("启用“特定主体登录”，“特定主体类型”只能为“跨区域税源登记纳税人”。","TsateDeclareConfigSaveValidator_13",
                                        "taxc-tsate-opplugin", new Object[0]));
                            }
                        }
                    }
                } else {
                    // Without special login, a filled location is reported first, and in that case
                    // the subject type is not checked, so at most one of the two messages is
                    // added.
                    if(taxofficeLocation != null && 0L != taxofficeLocation) {
                        this.addFatalErrorMessage(entity, ResManager.loadKDString("未启用“特定主体登录”，不允许填写“申报税局所在地”。","TsateDeclareConfigSaveValidator_14",
                                "taxc-tsate-opplugin", new Object[0]));
                    } else if(!StringUtils.isEmpty(specificsubjecttype) && !"0".equals(specificsubjecttype)){
                        this.addFatalErrorMessage(entity, ResManager.loadKDString("未启用“特定主体登录”，不允许填写“特定主体类型”。","TsateDeclareConfigSaveValidator_15",
                                "taxc-tsate-opplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Returns true when the string property is non-empty. Otherwise it adds msg as a fatal error
     * and returns false, which callers use to stop checking that record.
     */
    private boolean checkStringPropCantBeEmpty(ExtendedDataEntity entity, String propKey, String msg) {
        DynamicObject dyn = entity.getDataEntity();
        String prop = dyn.getString(propKey);
        if (StringUtils.isEmpty(prop)) {
            this.addFatalErrorMessage(entity, msg);
            return false;
        }
        return true;
    }

    /**
     * Fails a record when the taxpayer number held for its org under the mainland taxation system
     * is empty. Records without an org were already failed in checkFields and are skipped here.
     */
    private void checkNsrsbh(ExtendedDataEntity[] extendedDataEntitys, TaxmainDomain taxmainData) {
        for (final ExtendedDataEntity entity : extendedDataEntitys) {
            if (this.getFailPks().contains(entity.getBillPkId())) {
                // key：单据id
                continue;
            }
            DynamicObject tsateDeclareConfigDyn = entity.getDataEntity();
            Long orgId = tsateDeclareConfigDyn.getLong("org.id");
            // The lookup uses the TaxmainDomain loaded in validate, so an org missing from that
            // load gives no number and fails the check.
            String nsrsbh = taxmainData.getNsrsbh(orgId, TaxationSysEnum.CHAIN_MAINLAND.getId());
            if (orgId == null || !StringUtils.isNotEmpty(nsrsbh)) {
                this.addFatalErrorMessage(entity, ResManager.loadKDString("税务组织的统一社会信用代码为空，请先维护。","TsateDeclareConfigSaveValidator_16",
                        "taxc-tsate-opplugin", new Object[0]));
            }
        }
    }

    /**
     * Loads every enabled stored config of the batch's orgs and groups them by org. A record fails
     * when another stored config of its org (a different id) has the same specificsubjectlogin
     * value and the same tax office location.
     */
    private void checkNoExsitDimension(ExtendedDataEntity[] extendedDataEntitys) {
        List<Long> orgIds = this.getAllOrgIdFromDataEntity();
        QFilter q = new QFilter("org", "in", orgIds);
        // Only enabled configs are compared, so a disabled config with the same dimensions does
        // not block a save.
        q.and("enable", "=", "1");
        DynamicObject[] exsitDyns = BusinessDataServiceHelper.load("tsate_declare_config",
                "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,org,authorizationcode,sblx,enable,validatetime,taxorgan,logintype,taxusername,validatestatus,jghm,jgport,taxpassword,taxmanname,taxmanpassword,telephone,capassword,dlsf,taxmansfz,specificsubjectlogin,taxofficelocation,specificsubjecttype,accountstatus",
                new QFilter[]{q});

        // Grouping once by org lets each record look up its own org's configs without another
        // query.
        Map<Long, List<DynamicObject>> exsitDynsGroupByOrg = new HashMap<>();
        for (DynamicObject dyn : exsitDyns) {
            Long orgId = dyn.getLong("org.id");
            List<DynamicObject> dynList = exsitDynsGroupByOrg.computeIfAbsent(orgId, k -> new ArrayList<>(10));
            dynList.add(dyn);
        }

        for (final ExtendedDataEntity entity : extendedDataEntitys) {
            if (this.getFailPks().contains(entity.getBillPkId())) {
                // key：单据id
                continue;
            }
            DynamicObject tsateDeclareConfigDyn = entity.getDataEntity();
            Long orgId = tsateDeclareConfigDyn.getLong("org.id");

            //进行逐一比较
            List<DynamicObject> configDyns = exsitDynsGroupByOrg.get(orgId);
            if (configDyns != null) {
                for (DynamicObject configDyn : configDyns) {
                    // The stored row with the record's own id is skipped, so re-saving an existing
                    // config does not clash with its own saved copy.
                    if (!DynamicObjectUtils.matchFieldProperty(tsateDeclareConfigDyn, configDyn, "id", Long.class)) {
                        boolean sameSpecialSubjectLogin = DynamicObjectUtils.matchFieldProperty(tsateDeclareConfigDyn, configDyn, "specificsubjectlogin", String.class);
                        boolean sameTaxofficeLocation = DynamicObjectUtils.matchFieldProperty(tsateDeclareConfigDyn, configDyn, "taxofficelocation.id", Long.class);
                        // Example: org 100 has enabled config 5 with specificsubjectlogin false
                        // and no location. A new record 9 for org 100 with the same two values
                        // fails. Each matching stored row adds one more message.
                        if (sameSpecialSubjectLogin && sameTaxofficeLocation) {
                            String msg = ResManager.loadKDString("同一个纳税人识别号和申报税局所在地不允许存在两条配置数据。","TsateDeclareConfigSaveValidator_17",
                                    "taxc-tsate-opplugin", new Object[0]);
                            this.addFatalErrorMessage(entity, msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Built again from the validate result on every call, so it includes errors added earlier in
     * the same check. Each error's pk value is cast to Long.
     */
    private Set<Long> getFailPks() {
        return this.getValidateResult().getAllErrorInfo().stream()
                .map(item -> (Long) item.getPkValue())
                .collect(Collectors.toSet());
    }

}
