/*
 * Checks that disabling a channel config through ChannelConfigOpplugin disables only the declare
 * channels that point at it.
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChannelConfigOppluginTest extends OperationTestSupport {

    @Test
    void disableDisablesTheChannelsOfThatConfig() throws Exception {
        run("""
                {'store': {'tsate_channel_config': [{'id': 1, 'enable': '1'}, {'id': 2, 'enable': '1'}],
                   'tsate_declare_channel': [{'id': 11, 'declarechannel': {'id': 1}, 'enable': '1'},
                     {'id': 12, 'declarechannel': {'id': 2}, 'enable': '1'}]},
                 'entity': 'tsate_channel_config', 'operation': 'disable',
                 'plugins': ['kd.taxc.tsate.opplugin.ChannelConfigOpplugin'], 'rows': [{'id': 1}]}""");
        // Channel 11 references config 1, the disabled row, so it turns "0"; channel 12 references
        // config 2 and must stay "1".
        assertEquals("0", stored("tsate_declare_channel", 11).getString("enable"));
        assertEquals("1", stored("tsate_declare_channel", 12).getString("enable"));
    }
}
