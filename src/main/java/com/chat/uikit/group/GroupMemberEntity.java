/*
 * Pairs a channel member with a checked flag and an isCanCheck flag that starts at 1.
 */
package com.chat.uikit.group;

import com.lorvevan.wukongim.entity.WKChannelMember;

/**
 * 选择群成员时的一行：成员与选中状态。
 */
public class GroupMemberEntity {
    public WKChannelMember member;
    // 1 已选中
    public int checked;
    // 0 不可取消（始终显示为选中）
    public int isCanCheck = 1;

    public GroupMemberEntity(WKChannelMember member) {
        this.member = member;
    }
}
