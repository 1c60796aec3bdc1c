/*
 * Runs the save operation of tsate_declare_config through the save plugin and the sync plugin
 * against a shared store of tax mains, channels and existing configs. It does this once for a
 * valid row and once for a batch in which each row breaks one rule.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class DeclareConfigSaveTest extends OperationTestSupport {

    /**
     * Orgs 1, 2, 4 and 5 have a unified social credit code and org 3 has none. Only org 1 has an
     * enabled QXY channel, and configs 40 and 50 already exist for orgs 4 and 5. The text stops
     * after the plugin list so each test appends its own rows and closing brace.
     */
    private static final String STORE = """
            {'store': {'tctb_tax_main': [
                {'org': {'id': 1}, 'taxorgentry': [{'entry_taxationsys': 1, 'entry_unifiedsocialcode': 'U1'}]},
                {'org': {'id': 2}, 'taxorgentry': [{'entry_taxationsys': 1, 'entry_unifiedsocialcode': 'U2'}]},
                {'org': {'id': 4}, 'taxorgentry': [{'entry_taxationsys': 1, 'entry_unifiedsocialcode': 'U4'}]},
                {'org': {'id': 5}, 'taxorgentry': [{'entry_taxationsys': 1, 'entry_unifiedsocialcode': 'U5'}]}],
               'tsate_declare_channel': [{'org': {'id': 1}, 'supplier': 'QXY', 'enable': '1'},
                 {'org': {'id': 2}, 'supplier': 'QXY', 'enable': '0'}],
               'tsate_declare_config': [{'id': 40, 'org': {'id': 4}, 'enable': '1', 'specificsubjectlogin': false},
                 {'id': 50, 'org': {'id': 5}, 'enable': '1', 'specificsubjectlogin': false}]},
             'entity': 'tsate_declare_config', 'operation': 'save',
             'plugins': ['kd.taxc.tsate.opplugin.TsateDeclareConfigSaveOpplugin', 'kd.taxc.tsate.opplugin.TsateDeclareConfigSynOp'],
            """;

    @Test
    void savedConfigGetsItsMirrorAndSupplierTasks() throws Exception {
        assertEquals(List.of(), run(STORE + """
                'rows': [{'id': 30, 'org': {'id': 1}, 'dlsf': '1', 'logintype': '7', 'billno': 'B30', 'billstatus': 'A',
                  'syncstatus': '0', 'specificsubjectlogin': false}]}"""));
        // The saved row is mirrored into tsate_declare_config_all under the same id, in group 1,
        // with billno as number and billstatus as status.
        DynamicObject mirror = stored("tsate_declare_config_all", 30);
        assertEquals(1L, mirror.getLong("group"));
        assertEquals("B30", mirror.getString("number"));
        assertEquals("A", mirror.getString("status"));
        assertEquals("0", mirror.getString("syncstatus"));
        assertEquals(1L, mirror.getLong("org"));
        // Org 1's single enabled supplier yields exactly one sync task for config 30.
        DynamicObject task = stored("tsate_task").get(0);
        assertEquals("syncLoginInfoAction", task.getString("action"));
        assertEquals(30L, task.getLong("declareconfig"));
        assertEquals("QXY", task.getString("supplier"));
        assertEquals(1, stored("tsate_task").size());
    }

    @Test
    void refusesEachRuleWithItsOwnMessage() throws Exception {
        // Each row is built to break one rule, and the expected list pairs it with its message in
        // row order.
        List<String> errors = run(STORE + """
                'rows': [{'id': 1, 'org': {'id': 1}, 'logintype': '7'}, {'id': 2, 'org': {'id': 2}},
                  {'id': 3, 'org': {'id': 2}, 'logintype': '3'}, {'id': 4, 'org': {'id': 2}, 'logintype': '7', 'newpage': true},
                  {'id': 5, 'org': {'id': 2}, 'logintype': '1', 'specificsubjectlogin': true},
                  {'id': 6, 'org': {'id': 2}, 'logintype': '7', 'specificsubjectlogin': true},
                  {'id': 7, 'org': {'id': 2}, 'logintype': '7', 'specificsubjectlogin': true, 'taxofficelocation': {'id': 9}, 'specificsubjecttype': '2'},
                  {'id': 8, 'org': {'id': 2}, 'logintype': '7', 'taxofficelocation': {'id': 9}},
                  {'id': 9, 'org': {'id': 2}, 'logintype': '7', 'specificsubjecttype': '1'},
                  {'id': 10, 'org': {'id': 3}, 'logintype': '7'},
                  {'id': 11, 'org': {'id': 4}, 'logintype': '7', 'specificsubjectlogin': false},
                  {'id': 12, 'org': {'id': 2}, 'logintype': '7', 'specificsubjectlogin': true, 'taxofficelocation': {'id': 9}, 'specificsubjecttype': '1'},
                  {'id': 50, 'org': {'id': 5}, 'logintype': '7', 'specificsubjectlogin': true, 'taxofficelocation': {'id': 9}, 'specificsubjecttype': '1'}]}""");
        // Row 10 fails because org 3 has no credit code, and row 11 because org 4 already has
        // config 40 with no tax-office location. Row 12 fails because org 2 has no non-specific
        // config, and row 50 because turning on specific login would leave org 5 with none.
        assertEquals(List.of("tsate_declare_config 1: “登录身份”不能为空。",
                "tsate_declare_config 2: “税局登录验证方式”不能为空。",
                "tsate_declare_config 3: “CA验证登录”方式中，“CA密码”不能为空。",
                "tsate_declare_config 4: “个人用户名”不能为空。",
                "tsate_declare_config 5: “特定主体登录”仅限于“快捷登录”方式中。",
                "tsate_declare_config 6: 启用“特定主体登录”，“申报税局所在地”不能为空。",
                "tsate_declare_config 7: 启用“特定主体登录”，“特定主体类型”只能为“跨区域税源登记纳税人”。",
                "tsate_declare_config 8: 未启用“特定主体登录”，不允许填写“申报税局所在地”。",
                "tsate_declare_config 9: 未启用“特定主体登录”，不允许填写“特定主体类型”。",
                "tsate_declare_config 10: 税务组织的统一社会信用代码为空，请先维护。",
                "tsate_declare_config 11: 同一个纳税人识别号和申报税局所在地不允许存在两条配置数据。",
                "tsate_declare_config 12: 请先创建企业税的非特定主体税局登录配置。",
                "tsate_declare_config 50: 修改后将无本主体税局登录配置，禁止修改“特定主体登录”字段。"), errors);
        // A batch of refused rows writes no mirror rows.
        assertEquals(List.of(), stored("tsate_declare_config_all"));
    }
}
