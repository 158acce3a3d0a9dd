package com.chat.base.endpoint.entity;

/**
 * 联系人页顶部的一项菜单：图标、名称、角标数，带 uid 时显示该用户头像。
 */
public class ContactsMenu {
    public int imgResourceID;
    public String text;
    public int badgeNum;
    public String uid;

    public ContactsMenu(int imgResourceID, String text) {
        this.imgResourceID = imgResourceID;
        this.text = text;
    }
}
