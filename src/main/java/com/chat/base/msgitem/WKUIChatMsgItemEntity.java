/*
 * Wraps one WKMsg so it can be held as an item of a chat message list.
 */
package com.chat.base.msgitem;

import com.lorvevan.wukongim.entity.WKMsg;

/**
 * 聊天列表中的一条消息
 */
public class WKUIChatMsgItemEntity {
    public WKMsg wkMsg;

    public WKUIChatMsgItemEntity(WKMsg wkMsg) {
        this.wkMsg = wkMsg;
    }
}
