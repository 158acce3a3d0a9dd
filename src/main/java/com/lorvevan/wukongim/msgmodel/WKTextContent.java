/*
 * Text body with type 1, whose JSON form is a single "content" field.
 */
package com.lorvevan.wukongim.msgmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息（type = 1）
 */
public class WKTextContent extends WKMessageContent {

    public WKTextContent() {
        type = 1;
    }

    public WKTextContent(String content) {
        // Calls the no-argument constructor so type is 1 before content is set.
        this();
        this.content = content;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // optString leaves content empty, not null, when the field is missing.
        content = jsonObject.optString("content");
        return this;
    }
}
