/*
 * Drives the save, enable and disable operations of tsate_ckts_hg through its plugins. It checks
 * the rule that an org may hold at most one enabled config, both against stored rows and within
 * one batch.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class CktsHgOpTest extends OperationTestSupport {

    private static final String DUPLICATE = ": 同一个纳税人识别号不允许存在两条启用的配置数据。";

    @Test
    void saveRefusesTwoEnabledConfigsOfOneOrg() throws Exception {
        List<String> errors = run("""
                {'store': {'tsate_ckts_hg': [{'id': 10, 'org': {'id': 100}, 'enable': '1'}]},
                 'entity': 'tsate_ckts_hg', 'operation': 'save', 'plugins': ['kd.taxc.tsate.opplugin.ckts.CktsHgSaveOp'],
                 'rows': [{'id': 11, 'org': {'id': 100}, 'enable': '1'}, {'id': 12, 'org': {'id': 200}, 'enable': '1'},
                          {'id': 13, 'org': {'id': 200}, 'enable': '1'}, {'id': 14, 'org': {'id': 300}},
                          {'id': 15, 'org': {'id': 100}, 'enable': '0'}, {'id': 16, 'org': {'id': 200}, 'enable': '0'}]}""");
        // Row 11 clashes with stored enabled row 10 of org 100, and rows 12 and 13 are both
        // enabled for org 200, so all three are refused.
        assertEquals(List.of("tsate_ckts_hg 11" + DUPLICATE, "tsate_ckts_hg 12" + DUPLICATE, "tsate_ckts_hg 13" + DUPLICATE), errors);
        // A refused row is not written to the store.
        assertNull(stored("tsate_ckts_hg", 11));
        assertEquals(300L, stored("tsate_ckts_hg", 14).getLong("org.id"));
        // Disabled rows are saved even where an enabled row of their org exists or was refused.
        assertEquals(List.of("0", "0"), List.of(stored("tsate_ckts_hg", 15).getString("enable"), stored("tsate_ckts_hg", 16).getString("enable")));
    }

    @Test
    void enableChecksDuplicatesAndDisableStoresZero() throws Exception {
        String json = """
                {'store': {'tsate_ckts_hg': [{'id': 10, 'org': {'id': 100}, 'enable': '1'},
                    {'id': 11, 'org': {'id': 100}, 'enable': '0'}, {'id': 12, 'org': {'id': 200}, 'enable': '0'}]},
                 'entity': 'tsate_ckts_hg', 'operation': 'KEY', 'plugins': ['kd.taxc.tsate.opplugin.ckts.CktsHgEnableOp'],
                 'rows': [{'id': 11}, {'id': 12}]}""";
        // Enabling 11 clashes with enabled row 10 of org 100, while 12 is alone for org 200 and
        // turns on.
        assertEquals(List.of("tsate_ckts_hg 11" + DUPLICATE), run(json.replace("KEY", "enable")));
        assertEquals("0", stored("tsate_ckts_hg", 11).getString("enable"));
        assertEquals("1", stored("tsate_ckts_hg", 12).getString("enable"));

        // Disable runs no duplicate check and stores "0" on row 10.
        assertEquals(List.of(), run(json.replace("KEY", "disable").replace("{'id': 11}, {'id': 12}", "{'id': 10}")));
        assertEquals("0", stored("tsate_ckts_hg", 10).getString("enable"));
    }
}
