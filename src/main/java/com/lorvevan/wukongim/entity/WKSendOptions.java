/*
 * Per-send settings; sendWithOptions passes the receipt flag from setting on to the outgoing
 * packet.
 */
package com.lorvevan.wukongim.entity;

/**
 * 发送消息的选项
 */
public class WKSendOptions {
    public WKMsgSetting setting = new WKMsgSetting();
}
