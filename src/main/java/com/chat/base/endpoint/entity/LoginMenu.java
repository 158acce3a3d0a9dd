package com.chat.base.endpoint.entity;

/**
 * 登录成功后执行的菜单（如进入主页）。
 */
public class LoginMenu {
    public IMenuClick iMenuClick;

    public LoginMenu(IMenuClick iMenuClick) {
        this.iMenuClick = iMenuClick;
    }

    public interface IMenuClick {
        void onClick();
    }
}
