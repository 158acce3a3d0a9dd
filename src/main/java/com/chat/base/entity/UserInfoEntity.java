package com.chat.base.entity;

/**
 * 登录接口返回的用户信息。
 */
public class UserInfoEntity {
    public String uid;
    public String token;
    public String name;
    public String short_no;
    public String avatar;
    public String im_token;
}
