package com.chat.uikit.enity;

/**
 * 用户在线状态：online 1 在线；last_offline 为最后离线时间（秒）。
 */
public class OnlineUser {
    public String uid;
    public int online;
    public int last_offline;
}
