package com.lorvevan.wukongim.entity;

/**
 * 频道类型
 */
public class WKChannelType {
    // 个人频道
    public static final byte PERSONAL = 1;
}
