/*
 * Row filled by ConversationManager.queryAll from the conversation table and the channel's latest
 * message.
 */
package com.lorvevan.wukongim.entity;

/**
 * 最近会话：频道、最后一条消息和未读数。
 */
public class WKConversationMsg {
    public String channelID;
    public byte channelType;
    public long lastMsgTimestamp;
    public int unreadCount;
    // 最后一条消息
    public WKMsg wkMsg;
}
