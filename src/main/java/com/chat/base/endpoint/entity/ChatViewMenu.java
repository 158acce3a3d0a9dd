package com.chat.base.endpoint.entity;

import android.app.Activity;

/**
 * 打开聊天页面的参数
 */
public class ChatViewMenu {
    public Activity activity;
    public String channelID;
    public byte channelType;
    // 打开后定位到的消息序号，0 为最新
    public long tipsOrderSeq;
    // 是否在新任务中打开
    public boolean isNewTask;

    public ChatViewMenu(Activity activity, String channelID, byte channelType, long tipsOrderSeq, boolean isNewTask) {
        this.activity = activity;
        this.channelID = channelID;
        this.channelType = channelType;
        this.tipsOrderSeq = tipsOrderSeq;
        this.isNewTask = isNewTask;
    }
}
