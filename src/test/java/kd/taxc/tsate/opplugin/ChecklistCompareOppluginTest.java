/*
 * Runs the compare operation on checklist groups 10 and 11 and checks the stored compareresult of
 * each checklist they link.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChecklistCompareOppluginTest extends OperationTestSupport {

    @Test
    void compareSetsTheResultOfEachLinkedChecklist() throws Exception {
        run("""
                {'store': {'tsate_checklist': [{'id': 1, 'sysamount': 100, 'taxamount': 100.00},
                     {'id': 2, 'sysamount': 100.5, 'taxamount': 100}, {'id': 3, 'sysamount': 5, 'taxamount': 5},
                     {'id': 4, 'sysamount': 1, 'taxamount': 2, 'compareresult': '1'}],
                   'tsate_checklist_group': [{'id': 10, 'checklist': [{'id': 1}, {'id': 2}]},
                     {'id': 11, 'checklist': [{'id': 3}]}, {'id': 12, 'checklist': [{'id': 4}]}]},
                 'entity': 'tsate_checklist_group', 'operation': 'compare',
                 'plugins': ['kd.taxc.tsate.opplugin.ChecklistCompareOpplugin'], 'rows': [{'id': 10}, {'id': 11}]}""");
        // 100 against 100.00 is equal despite the different scale, so the result is "1".
        assertEquals("1", stored("tsate_checklist", 1).getString("compareresult"));
        // 100.5 against 100 differs, so the result is "0".
        assertEquals("0", stored("tsate_checklist", 2).getString("compareresult"));
        assertEquals("1", stored("tsate_checklist", 3).getString("compareresult"));
        // Group 12 is not among the rows, so checklist 4 keeps its stored "1" although its amounts
        // 1 and 2 differ.
        assertEquals("1", stored("tsate_checklist", 4).getString("compareresult"));
    }
}
