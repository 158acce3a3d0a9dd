/*
 * Builds the heartbeat packet, a JSON object whose only field is type "ping".
 */
package com.lorvevan.wukongim.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳 ping，服务器回 pong
 */
public class WKPingMsg extends WKBaseMsg {

    @Override
    public JSONObject encode() throws JSONException {
        return new JSONObject().put("type", "ping");
    }
}
