/*
 * Holds one DApp entry (icon resource id, name, description and user count), fixed at construction
 * and read through getters only.
 */
package com.chat.uikit.enity;

/**
 * DApp数据模型
 */
public class DappModel {
    private int iconRes;        // 图标资源
    private String name;        // 名称
    private String desc;        // 描述
    /**
     * Kept as display text, so the count is formatted before it gets here.
     */
    private String userCount;  // 使用人数

    public DappModel(int iconRes, String name, String desc, String userCount) {
        this.iconRes = iconRes;
        this.name = name;
        this.desc = desc;
        this.userCount = userCount;
    }

    public int getIconRes() { return iconRes; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    public String getUserCount() { return userCount; }
}
