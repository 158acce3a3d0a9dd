package com.lorvevan.wukongim.entity;

/**
 * 消息设置
 */
public class WKMsgSetting {
    // 是否需要回执
    public int receipt;
}
