/*
 * Starts a difference comparison for tax source rows. A validator rejects any row whose diffstatus
 * code maps to DiffEnum.COMPARING, so a comparison already running is not started again. The
 * transaction then groups the rows by tax source type id. It hands their primary keys to
 * TaxsourceBusiness.diffWithTaxsourceBillAndSave in batches of up to 100, tagged compare.
 */
package kd.taxc.tsate.opplugin.taxsource;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tsate.business.taxsource.TaxsourceBusiness;
import kd.taxc.tsate.common.constant.taxsource.DiffEnum;
import kd.taxc.tsate.common.constant.taxsource.TaxSourceTypeEnum;

public class TaxsourceDiffOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Declares the fields the validator and transaction read, so they are loaded on the
        // operation's data entities; org and taxsourcetype also back the org.name and
        // taxsourcetype.name lookups used in the error text.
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
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    String diffStatus = dataEntity.getDataEntity().getString("diffstatus");
                    if (DiffEnum.valueOfCode(diffStatus) == DiffEnum.COMPARING) {
                        String orgname = dataEntity.getDataEntity().getString("org.name");
                        String taxsourcetypename = dataEntity.getDataEntity().getString("taxsourcetype.name");
                        String taxsourceNumber = dataEntity.getDataEntity().getString("taxsourcenumber");
                        String err = ResManager.loadKDString("%1$s %2$s %3$s的税源数据正在比对，请勿重复操作。"
                                , "TaxsourceDiffOp_0", "taxc-tsate-opplugin", new Object[0]);
                        // The message is filled with org name, type name and source number in that
                        // order, matching %1$s to %3$s.
                        this.addFatalErrorMessage(dataEntity
                                , String.format(err, orgname, taxsourcetypename, taxsourceNumber));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Grouping lets each batch call carry the single TaxSourceTypeEnum resolved from the
        // group's key.
        Map<Long, List<DynamicObject>> groupByTaxsourceTypeId = Arrays.stream(e.getDataEntities())
                .collect(Collectors.groupingBy(item -> item.getLong("taxsourcetype.id")));
        // 依次处理
        for (Map.Entry<Long, List<DynamicObject>> entry : groupByTaxsourceTypeId.entrySet()) {
            // 分区
            List<DynamicObject> groupList = entry.getValue();
            Long taxsourceTypeId = entry.getKey();
            List<Long> ids = groupList.stream().map(item -> (Long) item.getPkValue()).collect(Collectors.toList());
            // Lists.partition yields consecutive sublists of at most 100 ids: 250 ids make calls
            // with 100, 100 and 50, and an empty group makes none.
            List<List<Long>> partitions = Lists.partition(ids, 100);
            for (List<Long> partitionIds : partitions) {
                TaxsourceBusiness.diffWithTaxsourceBillAndSave(partitionIds
                        , TaxSourceTypeEnum.valueOfId(taxsourceTypeId), "compare");
            }
        }
    }
}
