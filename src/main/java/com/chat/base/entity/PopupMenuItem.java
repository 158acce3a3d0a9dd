package com.chat.base.entity;

/**
 * 长按弹出菜单的一项。
 */
public class PopupMenuItem {
    public String text;
    public int iconRes;
    public IClick iClick;

    public PopupMenuItem(String text, int iconRes, IClick iClick) {
        this.text = text;
        this.iconRes = iconRes;
        this.iClick = iClick;
    }

    public interface IClick {
        void onClick();
    }
}
