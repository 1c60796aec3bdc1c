/*
 * Recomputes the match flag of the checklists reached through checklist groups. The groups'
 * checklist links are flattened to ids and those checklists are loaded. Each one is compared, and
 * all are saved in one batch.
 */
package kd.taxc.tsate.business.checklist;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 核对清单比对
 */
public class CheckListCompareBusiness {

    /**
     * Each checklist linked under those groups gets compareresult "1" where sysamount and
     * taxamount are equal as numbers (no amount counts as 0), else "0".
     */
    public static void compare(List<Long> groupIds) {
        List<Long> checklistIds = QueryServiceHelper.query("tsate_checklist_group", "checklist.id",
                        new QFilter("id", "in", groupIds).toArray())
                .stream().map(item -> item.getLong("checklist.id")).collect(Collectors.toList());
        DynamicObject[] checklists = BusinessDataServiceHelper.load("tsate_checklist", "id,sysamount,taxamount,compareresult",
                new QFilter("id", "in", checklistIds).toArray());
        for (DynamicObject checklist : checklists) {
            // compareTo ignores scale, so "100" and "100.00" count as equal where equals would
            // not; "100.5" against "100" gives "0".
            boolean same = toAmount(checklist.getString("sysamount")).compareTo(toAmount(checklist.getString("taxamount"))) == 0;
            checklist.set("compareresult", same ? "1" : "0");
        }
        SaveServiceHelper.save(checklists);
    }

    /**
     * Any string that is not a number makes the BigDecimal constructor throw
     * NumberFormatException, which ends the comparison before anything is saved.
     */
    private static BigDecimal toAmount(String amount) {
        return amount == null ? BigDecimal.ZERO : new BigDecimal(amount);
    }
}
