package com.chat.base.endpoint.entity;

import android.content.Context;

import com.lorvevan.wukongim.entity.WKChannel;

/**
 * 聊天页面工具栏上的一项：图标与点击后对当前频道做的事。
 */
public class ChatToolBarMenu {
    public String sid;
    public int toolBarImageRecourseID;
    public IChatToolBarListener iChatToolBarListener;

    public ChatToolBarMenu(String sid, int toolBarImageRecourseID, IChatToolBarListener iChatToolBarListener) {
        this.sid = sid;
        this.toolBarImageRecourseID = toolBarImageRecourseID;
        this.iChatToolBarListener = iChatToolBarListener;
    }

    public interface IChatToolBarListener {
        void onClick(Context context, WKChannel channel);
    }
}
