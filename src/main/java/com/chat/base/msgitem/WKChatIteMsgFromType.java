package com.chat.base.msgitem;

/**
 * 聊天消息的方向：自己发出的或收到的
 */
public enum WKChatIteMsgFromType {
    SEND, RECEIVED
}
