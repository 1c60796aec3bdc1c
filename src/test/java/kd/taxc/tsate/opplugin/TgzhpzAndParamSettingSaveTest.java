/*
 * Tests two save plugins. The first is for the managed account form (tsate_tgzhpz), whose account
 * and phone number are expected to be stored as digits only, with number and name filled in from
 * the id and the account. The second is for the param setting form (tsate_paramsetting), whose
 * plain-typed values are expected to be stored as the encoded type. Each case runs one save and
 * reads the rows back by id.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class TgzhpzAndParamSettingSaveTest extends OperationTestSupport {

    /**
     * Open JSON prefix, so each test appends its 'rows' and the closing brace.
     */
    private static final String TGZHPZ = """
            {'entity': 'tsate_tgzhpz', 'operation': 'save', 'plugins': ['kd.taxc.tsate.opplugin.TgzhpzSaveOplugin'],
            """;

    @Test
    void managedAccountIsStoredNormalised() throws Exception {
        // The separators "-" and " " are expected to be dropped. An empty telephone passes, the
        // given number "x" is replaced by the id 7, and name takes the account.
        assertEquals(List.of(), run(TGZHPZ + "'rows': [{'id': 7, 'tgzh': '138-0013 8000', 'telephone': '', 'number': 'x'}]}"));
        DynamicObject account = stored("tsate_tgzhpz", 7);
        assertEquals("13800138000", account.getString("tgzh"));
        assertEquals("7", account.getString("number"));
        assertEquals("13800138000", account.getString("name"));
    }

    @Test
    void managedAccountRefusesWrongNumbers() throws Exception {
        // A missing account and a ten-digit account starting with 2 are both refused with the same
        // message. A short phone number is refused and row 3 is not stored, while spaces in a full
        // phone number are dropped on save.
        List<String> errors = run(TGZHPZ + """
                'rows': [{'id': 1}, {'id': 2, 'tgzh': '2380013800'}, {'id': 3, 'tgzh': '13800138000', 'telephone': '139-0013'},
                  {'id': 4, 'tgzh': '13800138000', 'telephone': '139 0013 9000'}]}""");
        assertEquals(List.of("tsate_tgzhpz 1: 请输入正确的托管账号！", "tsate_tgzhpz 2: 请输入正确的托管账号！",
                "tsate_tgzhpz 3: 手机号格式不正确！"), errors);
        assertNull(stored("tsate_tgzhpz", 3));
        assertEquals("13900139000", stored("tsate_tgzhpz", 4).getString("telephone"));
    }

    @Test
    void plainParamSettingIsStoredEncoded() throws Exception {
        run("""
                {'entity': 'tsate_paramsetting', 'operation': 'save', 'plugins': ['kd.taxc.tsate.opplugin.TsateParamSettingSaveOpPlugin'],
                 'rows': [{'id': 1, 'type': '1', 'value': '密钥'}, {'id': 2, 'type': '2', 'value': '5a+G6ZKl'}]}""");
        // The row saved with type 1 is expected to end up as type 2 and to hold the same value
        // that row 2 already had as type 2.
        assertEquals("2", stored("tsate_paramsetting", 1).getString("type"));
        assertEquals("5a+G6ZKl", stored("tsate_paramsetting", 1).getString("value"));
        assertEquals("5a+G6ZKl", stored("tsate_paramsetting", 2).getString("value"));
    }
}
