/*
 * Checks that enable, disable and delete carry across between the category forms and the
 * tsate_declare_config_all list in both directions. TsateDeclareConfigSynOp pushes a category
 * form's operation onto its mirror row. TsateAllDecareConfigSynOp pushes a list operation onto the
 * row of the form its group names.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class DeclareConfigSynTest extends OperationTestSupport {

    @Test
    void categoryOperationsReachTheMirror() throws Exception {
        // KEY must be replaced before E because "KEY" itself contains an E; E sets the starting
        // enable value of row 30.
        String json = """
                {'store': {'tsate_declare_config_per': [{'id': 30, 'enable': 'E'}, {'id': 31, 'enable': '1'}],
                   'tsate_declare_config_all': [{'id': 30, 'enable': 'E'}, {'id': 31, 'enable': '1'}]},
                 'entity': 'tsate_declare_config_per', 'operation': 'KEY',
                 'plugins': ['kd.taxc.tsate.opplugin.TsateDeclareConfigSynOp'], 'rows': [{'id': 30}]}""";
        run(json.replace("KEY", "enable").replace("E", "0"));
        assertEquals("1", stored("tsate_declare_config_all", 30).getString("enable"));
        run(json.replace("KEY", "disable").replace("E", "1"));
        assertEquals("0", stored("tsate_declare_config_all", 30).getString("enable"));
        run(json.replace("KEY", "delete"));
        assertNull(stored("tsate_declare_config_all", 30));
        // Row 31 is never targeted, so only the mirror row of 30 changes.
        assertEquals("1", stored("tsate_declare_config_all", 31).getString("enable"));
    }

    @Test
    void allConfigsListReachesEachCategoryForm() throws Exception {
        // Group 1 maps to tsate_declare_config, group 2 to tsate_declare_config_per and group 3 to
        // tsate_ckts_hg, as in LoginCategoryFormEnum.
        String json = """
                {'store': {'tsate_declare_config_all': [{'id': 30, 'org': {'id': 1}, 'group': {'id': 1}, 'enable': '1'},
                     {'id': 31, 'org': {'id': 1}, 'group': {'id': 1}, 'enable': '0'},
                     {'id': 32, 'org': {'id': 1}, 'group': {'id': 2}, 'enable': '0'},
                     {'id': 33, 'org': {'id': 2}, 'group': {'id': 3}, 'enable': '0'},
                     {'id': 34, 'org': {'id': 2}, 'group': {'id': 3}, 'enable': '0'}],
                   'tsate_declare_config': [{'id': 30, 'enable': '1'}, {'id': 31, 'enable': '0'}],
                   'tsate_declare_config_per': [{'id': 32, 'enable': '0'}],
                   'tsate_ckts_hg': [{'id': 33, 'enable': '0'}, {'id': 34, 'enable': '0'}]},
                 'entity': 'tsate_declare_config_all', 'operation': 'KEY',
                 'plugins': ['kd.taxc.tsate.opplugin.TsateAllDecareConfigSynOp'], 'rows': ROWS}""";
        List<String> errors = run(json.replace("KEY", "enable").replace("ROWS", "[{'id': 31}, {'id': 32}, {'id': 33}, {'id': 34}]"));
        // Row 31 is refused because row 30 of the same org is already enabled. Row 34 is refused
        // because row 33 of its org is enabled earlier in the same batch.
        assertEquals(List.of("tsate_declare_config_all 31: 同一个纳税人识别号不允许存在两条启用的配置数据。",
                "tsate_declare_config_all 34: 同一个纳税人识别号不允许存在两条启用的配置数据。"), errors);
        assertEquals("0", stored("tsate_declare_config", 31).getString("enable"));
        assertEquals("1", stored("tsate_declare_config_per", 32).getString("enable"));
        assertEquals("1", stored("tsate_ckts_hg", 33).getString("enable"));

        run(json.replace("KEY", "disable").replace("ROWS", "[{'id': 30}]"));
        assertEquals("0", stored("tsate_declare_config", 30).getString("enable"));

        // Deleting list rows 30 and 32 deletes their category rows, leaving only 31 in
        // tsate_declare_config.
        run(json.replace("KEY", "delete").replace("ROWS", "[{'id': 30}, {'id': 32}]"));
        assertEquals(List.of(31L), stored("tsate_declare_config").stream().map(row -> row.getPkValue()).toList());
        assertEquals(List.of(), stored("tsate_declare_config_per"));
    }
}
