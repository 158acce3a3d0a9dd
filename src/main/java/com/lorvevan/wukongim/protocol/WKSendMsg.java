/*
 * Builds the send packet from a stored message and a receipt value. Payload is parsed from
 * msg.content, so content that isn't JSON object text makes encode throw, and WKConnection then
 * marks the message failed.
 */
package com.lorvevan.wukongim.protocol;

import com.lorvevan.wukongim.entity.WKMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息包，服务器回 sendack
 */
public class WKSendMsg extends WKBaseMsg {
    public final WKMsg msg;
    private final int receipt;

    public WKSendMsg(WKMsg msg, int receipt) {
        this.msg = msg;
        this.receipt = receipt;
    }

    @Override
    public JSONObject encode() throws JSONException {
        return new JSONObject()
                .put("type", "send")
                .put("client_msg_no", msg.clientMsgNO)
                .put("channel_id", msg.channelID)
                .put("channel_type", msg.channelType)
                .put("receipt", receipt)
                .put("payload", new JSONObject(msg.content));
    }
}
