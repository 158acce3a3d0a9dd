/*
 * Plain data holder for one channel member; every text field defaults to empty.
 */
package com.lorvevan.wukongim.entity;

/**
 * 频道成员
 */
public class WKChannelMember {
    public String memberUID = "";
    public String memberName = "";
    public String memberRemark = "";
    public String remark = "";
    public String memberAvatarCacheKey = "";
}
