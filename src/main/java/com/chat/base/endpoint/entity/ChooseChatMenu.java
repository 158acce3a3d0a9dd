package com.chat.base.endpoint.entity;

import com.lorvevan.wukongim.msgmodel.WKMessageContent;

/**
 * 选择会话（如转发、分享）：选中的频道交给 chatChooseContacts，msgContent 是要发给它们的内容
 */
public class ChooseChatMenu {
    public ChatChooseContacts chatChooseContacts;
    public WKMessageContent msgContent;

    public ChooseChatMenu(ChatChooseContacts chatChooseContacts, WKMessageContent msgContent) {
        this.chatChooseContacts = chatChooseContacts;
        this.msgContent = msgContent;
    }
}
