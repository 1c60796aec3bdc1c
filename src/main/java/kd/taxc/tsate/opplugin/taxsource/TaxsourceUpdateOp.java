/*
 * Writes compared tax source rows back to their source tax bills and then compares them again.
 * Three validators check the batch: diff and update status, house base info for rental rows, and
 * the user's add or modify permission on the mapped bill per organization. The transaction groups
 * rows by type and reduces each group with distinctTaxsourceDynsByXzpc. It calls
 * updateWithTaxsourceBill in batches of up to 100, leaving house rental rows for last. After the
 * transaction every row, duplicates included, is compared again.
 */
package kd.taxc.tsate.opplugin.taxsource;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.tsate.business.taxsource.TaxsourceBusiness;
import kd.taxc.tsate.common.constant.taxsource.DiffEnum;
import kd.taxc.tsate.common.constant.taxsource.TaxSourceTypeEnum;
import kd.taxc.tsate.common.constant.taxsource.TaxsourceMetaMapInfo;

/**
 * 税源数据更新
 */
public class TaxsourceUpdateOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Declares the fields the validators and transaction read; org and taxsourcetype also back
        // the org.id, org.name, taxsourcetype.id and taxsourcetype.name lookups.
        List<String> fields = Arrays.asList(new String[]{
                "diffstatus"
                , "updatestatus"
                , "org"
                , "taxsourcetype"
                , "taxsourcenumber"
                , "xzpc",
        });
        e.getFieldKeys().addAll(fields);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 校验差异比对结果和数据更新状态，符合条件方可操作数据更新
        e.addValidator(validateStatus());
        // 房产租赁需要校验房产基础信息是否存在
        e.addValidator(validateFccz());
        // 权限校验
        e.addValidator(validatePerm());
    }

    /**
     * Returns a validator that rejects a house rental row whose tax source number matches neither
     * a base-info row in the same batch nor a number in tdm_fcs_basic_info.
     */
    private AbstractValidator validateFccz() {
        return new AbstractValidator() {
            @Override
            public void validate() {
                // 房产租赁和房产信息分组，获取纳税主体（税务组织）和房产编码
                List<ExtendedDataEntity> fcczList = new ArrayList<>(10);
                // Base-info numbers from the batch; a rental number found here needs no database
                // lookup.
                Set<String> fcjzNumberList = new HashSet<>(8);
                Set<String> fcczNumberList = new HashSet<>(8);
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    Long taxsourceTypeId = dataEntity.getDataEntity().getLong("taxsourcetype.id");
                    TaxSourceTypeEnum taxSourceTypeEnum = TaxSourceTypeEnum.valueOfId(taxsourceTypeId);
                    String taxsourceNumber = dataEntity.getDataEntity().getString("taxsourcenumber");
                    if (taxSourceTypeEnum == TaxSourceTypeEnum.FCCZXX) {
                        fcczList.add(dataEntity);
                        fcczNumberList.add(taxsourceNumber);
                    } else if (taxSourceTypeEnum == TaxSourceTypeEnum.FCJCXX) {
                        fcjzNumberList.add(taxsourceNumber);
                    }
                }
                // Example: rental numbers {A, B}, with B also present as a base-info row, leave
                // {A}, so only A is queried.
                fcczNumberList.removeAll(fcjzNumberList);
                // 判断租赁是否存在基础信息，若不存在则查询一次数据库
                if (fcczNumberList.size() > 0) {
                    DynamicObjectCollection dyns = QueryServiceHelper.query("tdm_fcs_basic_info", "number"
                            , new QFilter[]{new QFilter("number", "in", fcczNumberList)});
                    Set<String> fcjcDbExistNumbers = dyns.stream()
                            .map(item -> item.getString("number")).collect(Collectors.toSet());
                    fcczNumberList.removeAll(fcjcDbExistNumbers);
                }
                // An empty set means every rental row has base info, so nothing is reported.
                if (fcczNumberList.size() == 0) {
                    return;
                }
                // 判断房产租赁数据是否合理
                for (ExtendedDataEntity dataEntity : fcczList) {
                    String taxsourceNumber = dataEntity.getDataEntity().getString("taxsourcenumber");
                    String orgName = dataEntity.getDataEntity().getString("org.name");
                    // Every rental row with a still-missing number fails, including several rows
                    // that share one number.
                    if (fcczNumberList.contains(taxsourceNumber)) {
                        String err = "税务组织%1s 房产编号%2s：请先新增房产基础信息，再执行更新操作。";
                        this.addFatalErrorMessage(dataEntity, String.format(err, orgName, taxsourceNumber));
                    }
                }
            }
        };
    }

    /**
     * Returns a validator that passes a row only when its diff result is DIFF or NODATA and its
     * update status is one of the codes 0, 3 or 6. Any other result or status, including a null
     * update status, fails.
     */
    private AbstractValidator validateStatus() {
        return new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    String diffStatus = dataEntity.getDataEntity().getString("diffstatus");
                    String updateStatus = dataEntity.getDataEntity().getString("updatestatus");
                    DiffEnum diffEnum = DiffEnum.valueOfCode(diffStatus);
                    boolean checkPass = (diffEnum == DiffEnum.DIFF || diffEnum == DiffEnum.NODATA)
                            && ("0".equals(updateStatus) || "3".equals(updateStatus) || "6".equals(updateStatus));
                    if (!checkPass) {
                        String orgname = dataEntity.getDataEntity().getString("org.name");
                        String taxsourcetypename = dataEntity.getDataEntity().getString("taxsourcetype.name");
                        String taxsourceNumber = dataEntity.getDataEntity().getString("taxsourcenumber");
                        // Org name, type name and number are joined directly, with no separators.
                        String err = orgname + taxsourcetypename + taxsourceNumber
                                + "：仅差异比对结果为有差异或无比对数据，且数据更新状态为未更新/未新增或更新失败/新增失败的记录，才可以操作数据更新。";
                        // 差异比对结果为有差异或无比对数据，且数据更新状态为未更新/未新增或更新失败/新增失败的记录，才可以操作数据更新
                        this.addFatalErrorMessage(dataEntity, err);
                    }
                }
            }
        };
    }

    /**
     * Returns a validator that checks permission per row: a row whose tax source number already
     * has a source bill needs the modify lookup for its organization, otherwise the add lookup.
     */
    private AbstractValidator validatePerm() {
        return new AbstractValidator() {

            @Override
            public void validate() {
                // Per tax source type, maps each source number to its row's organization id; rows
                // for which TaxSourceTypeEnum.valueOfId gives null are left out and never
                // permission-checked.
                Map<TaxSourceTypeEnum, Map<String, Long>> orgIdWithTaxsourceNumberGroupBySourceType = new HashMap<>(8);
                // 单据分组
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    Long taxsourceTypeId = dataEntity.getDataEntity().getLong("taxsourcetype.id");
                    TaxSourceTypeEnum taxSourceTypeEnum = TaxSourceTypeEnum.valueOfId(taxsourceTypeId);
                    if (taxSourceTypeEnum == null) {
                        continue;
                    }
                    // 分组整理orgid和编号
                    Map<String, Long> orgIdWithSourceNumber = orgIdWithTaxsourceNumberGroupBySourceType.computeIfAbsent(taxSourceTypeEnum, key -> new HashMap<>());
                    Long orgId = dataEntity.getDataEntity().getLong("org.id");
                    String sourceNumber = dataEntity.getDataEntity().getString("taxsourcenumber");
                    // Only the keys are used later, so a duplicate number just overwrites the
                    // organization id.
                    orgIdWithSourceNumber.put(sourceNumber, orgId);
                }
                // 加载权限和源单据信息
                Map<TaxSourceTypeEnum, HasPermOrgResult[]> permOrgsGroupBySourceType = new HashMap<>(8);
                Map<TaxSourceTypeEnum, Map<Long, String>> billIdWithSourceNumberIndexGroupByTaxsourceType = new HashMap<>(8);
                Map<TaxSourceTypeEnum, String> billName = new HashMap<>(8);
                // Metadata, permissions and source bills are loaded once per type rather than once
                // per row.
                for (Map.Entry<TaxSourceTypeEnum, Map<String, Long>> entry : orgIdWithTaxsourceNumberGroupBySourceType.entrySet()) {
                    TaxSourceTypeEnum taxSourceTypeEnum = entry.getKey();
                    Map<String, Long> orgIdWithSourceNumber = entry.getValue();
                    String billMeta = TaxsourceMetaMapInfo.valueOfTaxsourceType(taxSourceTypeEnum).getMapMeta();
                    String billMetaName = MetadataServiceHelper.getDataEntityType(billMeta).getDisplayName().getLocaleValue();
                    billName.put(taxSourceTypeEnum, billMetaName);
                    // 权限
                    Long userId = RequestContext.get().getCurrUserId();
                    // Both lookups use the current user, tcret and the mapped bill, differing only
                    // in the permission item id. Index 0 is later tested for rows without a source
                    // bill and index 1 for rows with one, matching the add and modify messages.
                    HasPermOrgResult newPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "tcret", billMeta, "47156aff000000ac");
                    HasPermOrgResult modifPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "tcret", billMeta, "4715a0df000000ac");
                    permOrgsGroupBySourceType.put(taxSourceTypeEnum, new HasPermOrgResult[]{newPermOrgs, modifPermOrgs});
                    // 源单据
                    List<String> sourceNumbers = new ArrayList<>(orgIdWithSourceNumber.keySet());
                    // Passed in empty and kept as this type's bill id to number index; the check
                    // below treats a number found among its values as an existing source bill.
                    Map<Long, String> billIdWithSourceNumberIndex = new HashMap<>(8);
                    TaxsourceBusiness.loadOriginTaxBillData(taxSourceTypeEnum, sourceNumbers, billIdWithSourceNumberIndex);
                    billIdWithSourceNumberIndexGroupByTaxsourceType.put(taxSourceTypeEnum, billIdWithSourceNumberIndex);
                }
                // 判断
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    Long orgId = dataEntity.getDataEntity().getLong("org.id");
                    String orgName = dataEntity.getDataEntity().getString("org.name");
                    Long taxsourceTypeId = dataEntity.getDataEntity().getLong("taxsourcetype.id");
                    TaxSourceTypeEnum taxSourceTypeEnum = TaxSourceTypeEnum.valueOfId(taxsourceTypeId);
                    // A type with no enum member was skipped when grouping, so it is skipped here too.
                    if (taxSourceTypeEnum == null) {
                        continue;
                    }
                    String sourceNumber = dataEntity.getDataEntity().getString("taxsourcenumber");
                    // Every type reaching this point was grouped above and got an index, so get
                    // never returns null here.
                    boolean exist = billIdWithSourceNumberIndexGroupByTaxsourceType.get(taxSourceTypeEnum).containsValue(sourceNumber);
                    // 根据存在与否，选择不同的权限比对
                    HasPermOrgResult[] permOrgs = permOrgsGroupBySourceType.get(taxSourceTypeEnum);
                    // Example: a number that already has a bill, with an organization outside the
                    // second lookup, gets the modify error; with no bill, the first lookup decides
                    // and gives the add error.
                    if (exist && !percheckOrg(permOrgs[1], orgId)) {
                        String permErro = ResManager.loadKDString("没有%1$s %2$s的“修改”权限。"
                                , "TaxsourceUpdateOp_0", "taxc-tsate-opplugin", new Object[0]);
                        this.addFatalErrorMessage(dataEntity
                                , String.format(permErro, orgName, billName.get(taxSourceTypeEnum)));
                    } else if (!exist && !percheckOrg(permOrgs[0], orgId)) {
                        String permErro = ResManager.loadKDString("没有%1$s %2$s的“新增”权限。"
                                , "TaxsourceUpdateOp_1", "taxc-tsate-opplugin", new Object[0]);
                        this.addFatalErrorMessage(dataEntity
                                , String.format(permErro, orgName, billName.get(taxSourceTypeEnum)));
                    }
                }
            }
        };
    }

    /**
     * A missing result or organization id counts as no permission; otherwise all-organization
     * permission or membership of orgId in the permitted set passes.
     */
    private boolean percheckOrg(HasPermOrgResult perm, Long orgId) {
        if (perm == null) {
            return false;
        }
        if (orgId == null) {
            return false;
        }
        return perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(orgId);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        Map<Long, List<DynamicObject>> groupByTaxsourceTypeId = Arrays.stream(e.getDataEntities())
                .collect(Collectors.groupingBy(item -> item.getLong("taxsourcetype.id")));
        // 房产租赁需要最后单独处理
        List<DynamicObject> fcczList = groupByTaxsourceTypeId.remove(TaxSourceTypeEnum.FCCZXX.getId());
        // 依次处理
        for (Map.Entry<Long, List<DynamicObject>> entry : groupByTaxsourceTypeId.entrySet()) {
            // 分区
            List<DynamicObject> groupList = entry.getValue();
            Long taxsourceTypeId = entry.getKey();
            // The update runs on this reduced list, while the later re-comparison uses every row.
            List<DynamicObject> distinctList = TaxsourceBusiness.distinctTaxsourceDynsByXzpc(groupList);
            List<Long> ids = distinctList.stream().map(item -> (Long) item.getPkValue()).collect(Collectors.toList());
            // Consecutive batches of at most 100 ids: 230 ids give 100, 100 and 30, and an empty
            // list gives no call.
            List<List<Long>> partitions = Lists.partition(ids, 100);
            for (List<Long> partitionIds : partitions) {
                TaxsourceBusiness.updateWithTaxsourceBill(partitionIds, TaxSourceTypeEnum.valueOfId(taxsourceTypeId));
            }
        }
        // 房产租赁
        if (fcczList != null && fcczList.size() > 0) {
            List<DynamicObject> distinctList = TaxsourceBusiness.distinctTaxsourceDynsByXzpc(fcczList);
            List<Long> ids = distinctList.stream().map(item -> (Long) item.getPkValue()).collect(Collectors.toList());
            List<List<Long>> partitions = Lists.partition(ids, 100);
            for (List<Long> partitionIds : partitions) {
                TaxsourceBusiness.updateWithTaxsourceBill(partitionIds, TaxSourceTypeEnum.FCCZXX);
            }
        }
    }

    /**
     * 事务结束时重新比对一次
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Uses all rows rather than the reduced lists, grouped by type and split into batches of
        // up to 100, passing update where the diff operation passes compare.
        Map<Long, List<DynamicObject>> groupByTaxsourceTypeId = Arrays.stream(e.getDataEntities())
                .collect(Collectors.groupingBy(item -> item.getLong("taxsourcetype.id")));
        // 依次处理
        for (Map.Entry<Long, List<DynamicObject>> entry : groupByTaxsourceTypeId.entrySet()) {
            // 分区
            List<DynamicObject> groupList = entry.getValue();
            Long taxsourceTypeId = entry.getKey();
            List<Long> ids = groupList.stream().map(item -> (Long) item.getPkValue()).collect(Collectors.toList());
            List<List<Long>> partitions = Lists.partition(ids, 100);
            for (List<Long> partitionIds : partitions) {
                TaxsourceBusiness.diffWithTaxsourceBillAndSave(partitionIds
                        , TaxSourceTypeEnum.valueOfId(taxsourceTypeId)
                        , "update");
            }
        }
    }

}
