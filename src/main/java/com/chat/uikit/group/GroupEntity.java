/*
 * Plain holder for a saved group chat's number, name, remark and avatar.
 */
package com.chat.uikit.group;

/**
 * 保存的群聊。
 */
public class GroupEntity {
    public String group_no;
    public String name;
    public String remark;
    public String avatar;
}
