package com.lorvevan.wukongim.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与 IM 服务器之间的数据包，每个包是一行 json，"type" 为包类型。
 */
public abstract class WKBaseMsg {

    public abstract JSONObject encode() throws JSONException;
}
