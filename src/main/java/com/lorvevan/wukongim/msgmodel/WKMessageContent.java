/*
 * Base message body with a numeric type and a text content, written to Parcels in that order. The
 * base JSON encoding is empty and decoding changes nothing, so subclasses supply both.
 */
package com.lorvevan.wukongim.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 消息正文基类。每种正文有自己的 type，编码为 json 保存和发送。
 */
public class WKMessageContent implements Parcelable {
    public int type;
    public String content = "";

    public WKMessageContent() {
    }

    /**
     * Reads in the order writeToParcel writes; changing one order breaks the other.
     */
    protected WKMessageContent(Parcel in) {
        type = in.readInt();
        content = in.readString();
    }

    public JSONObject encodeMsg() {
        return new JSONObject();
    }

    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        return this;
    }

    // 会话列表等处显示的摘要
    public String getDisplayContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
    }
}
