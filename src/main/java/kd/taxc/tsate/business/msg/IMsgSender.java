/*
 * A one-method sender contract, so TsateMsgHelper can return a lambda.
 */
package kd.taxc.tsate.business.msg;

import kd.taxc.tsate.business.msg.msgtype.TsateAccountTaskMsg;

/**
 * 消息发送
 */
public interface IMsgSender {

    void send(TsateAccountTaskMsg msg);
}
