/*
 * Profile of one channel, identified by its id and type; the display fields start empty rather
 * than null.
 */
package com.lorvevan.wukongim.entity;

/**
 * 频道（个人或群）资料
 */
public class WKChannel {
    public String channelID;
    public byte channelType;
    public String channelName = "";
    // 备注
    public String channelRemark = "";
    public String avatar = "";
    public String avatarCacheKey = "";
    // 是否开启回执
    public int receipt;

    public WKChannel(String channelID, byte channelType) {
        this.channelID = channelID;
        this.channelType = channelType;
    }
}
