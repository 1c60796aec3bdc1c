/*
 * Runs the save operation of tsate_declare_config_per through its plugin. It checks that a valid
 * row queues a login sync task and that each rule refuses a row with its own message.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class PersonDeclareConfigSaveTest extends OperationTestSupport {

    /**
     * Org 1 is a taxpayer under taxation system 1, org 2 is not a taxpayer, org 3 has a code only
     * under system 2, and org 4 already has enabled config 5.
     */
    private static final String STORE = """
            {'store': {'tctb_tax_main': [
                {'org': {'id': 1}, 'istaxpayer': true, 'taxorgentry': [{'entry_taxationsys': {'id': 1}, 'entry_unifiedsocialcode': 'U1'}]},
                {'org': {'id': 2}, 'istaxpayer': false, 'taxorgentry': [{'entry_taxationsys': {'id': 1}, 'entry_unifiedsocialcode': 'U2'}]},
                {'org': {'id': 3}, 'istaxpayer': true, 'taxorgentry': [{'entry_taxationsys': {'id': 2}, 'entry_unifiedsocialcode': 'U3'}]},
                {'org': {'id': 4}, 'istaxpayer': true, 'taxorgentry': [{'entry_taxationsys': {'id': 1}, 'entry_unifiedsocialcode': 'U4'}]}],
               'tsate_declare_config_per': [{'id': 5, 'org': {'id': 4}, 'enable': '1'}]},
             'entity': 'tsate_declare_config_per', 'operation': 'save',
             'plugins': ['kd.taxc.tsate.opplugin.PersonDeclareConfigSaveOplugin'],
            """;

    @Test
    void savedConfigSendsItsLoginSyncTask() throws Exception {
        assertEquals(List.of(), run(STORE + "'rows': [{'id': 20, 'org': {'id': 1}, 'logintype': '2', 'realnameaccount': 'a', 'realnamepassword': 'p'}]}"));
        DynamicObject task = stored("tsate_task").get(0);
        assertEquals("syncGsLoginInfoAction", task.getString("action"));
        assertEquals(20L, task.getLong("declareconfig"));
        assertEquals("QXY", task.getString("supplier"));
        // This task uses action syncGsLoginInfoAction and also stores execute type SHYZ.
        assertEquals("SHYZ", task.getString("executetype"));
    }

    @Test
    void refusesEachRuleWithItsOwnMessage() throws Exception {
        List<String> errors = run(STORE + """
                'rows': [{'id': 21}, {'id': 22, 'org': {'id': 2}}, {'id': 23, 'org': {'id': 4}, 'enable': '1'}, {'id': 24, 'org': {'id': 3}},
                  {'id': 25, 'org': {'id': 1}, 'logintype': '2', 'realnamepassword': 'p'},
                  {'id': 26, 'org': {'id': 1}, 'logintype': '2', 'realnameaccount': 'a'},
                  {'id': 27, 'org': {'id': 1}, 'logintype': '9'}, {'id': 28, 'org': {'id': 4}, 'enable': '0'}]}""");
        // Row 23 clashes with enabled config 5 of org 4, and row 24's org 3 has a code only under
        // system 2. Row 27's login type 9 asks for a declare password.
        assertEquals(List.of("tsate_declare_config_per 21: “组织”不能为空。",
                "tsate_declare_config_per 22: “组织”不可用。",
                "tsate_declare_config_per 23: 同一个纳税人识别号不允许存在两条启用的配置数据。",
                "tsate_declare_config_per 24: 税务组织的统一社会信用代码为空，请先维护。",
                "tsate_declare_config_per 25: 请填写实名账号。",
                "tsate_declare_config_per 26: 请填写实名密码。",
                "tsate_declare_config_per 27: 请填写申报密码。"), errors);
        // Row 28 is disabled, so it passes the duplicate check despite config 5, and the stored
        // task belongs to it.
        assertEquals(28L, stored("tsate_task").get(0).getLong("declareconfig"));
    }
}
