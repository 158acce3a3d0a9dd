/*
 * One message as stored in the message table, plus its decoded content object and the channel it
 * belongs to. clientSeq comes from the local insert, and status moves from sending to success or
 * fail when MsgManager handles the server's ack.
 */
package com.lorvevan.wukongim.entity;

import com.lorvevan.wukongim.msgmodel.WKMessageContent;

/**
 * 一条消息：本地保存的字段和解码后的消息内容。
 */
public class WKMsg {
    // 发送中
    public static final int STATUS_SENDING = 0;
    // 发送成功
    public static final int STATUS_SUCCESS = 1;
    // 发送失败
    public static final int STATUS_FAIL = 2;

    public long clientSeq;
    public String clientMsgNO;
    public String messageID = "";
    public long messageSeq;
    public String channelID;
    public byte channelType;
    public String fromUID;
    // 消息正文类型
    public int type;
    // 消息正文 json
    public String content;
    /**
     * Decoded from content by the class registered for type; null when no class matches or
     * decoding fails.
     */
    public WKMessageContent baseContentMsgModel;
    // 秒
    public long timestamp;
    public int status;
    private WKChannel channelInfo;

    public void setChannelInfo(WKChannel channelInfo) {
        this.channelInfo = channelInfo;
    }

    public WKChannel getChannelInfo() {
        return channelInfo;
    }
}
