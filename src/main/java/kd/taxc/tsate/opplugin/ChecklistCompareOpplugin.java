/*
 * Gathers the primary keys of the operated records at the start of the operation transaction. It
 * passes them to CheckListCompareBusiness.compare, so the comparison runs inside the same
 * transaction as the operation.
 */
package kd.taxc.tsate.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tsate.business.checklist.CheckListCompareBusiness;

public class ChecklistCompareOpplugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<Long> ids = Arrays.stream(e.getDataEntities()).map(item -> item.getLong("id")).collect(Collectors.toList());

        getEntryIds(ids);

        // All ids of the batch go to a single compare call, with no filtering or per-record
        // handling here.
        CheckListCompareBusiness.compare(ids);
    }

    /**
     * Reads the checklist reference of tsate_checklist_group rows whose id is in the given list
     * and returns those ids.
     */
    private List<Long> getEntryIds(List<Long> ids) {
        QFilter filter = new QFilter("id", "in", ids);

        DynamicObjectCollection dyns = QueryServiceHelper.query("tsate_checklist_group", "checklist.id", new QFilter[]{filter});

        return dyns.stream().map(item -> item.getLong("checklist.id")).collect(Collectors.toList());
    }
}
