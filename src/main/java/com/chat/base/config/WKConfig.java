package com.chat.base.config;

import android.text.TextUtils;

import com.chat.base.entity.UserInfoEntity;

/**
 * 登录用户信息（token、uid、昵称），保存在 SharedPreferences。
 */
public class WKConfig {
    private WKConfig() {
    }

    private static class Holder {
        private static final WKConfig INSTANCE = new WKConfig();
    }

    public static WKConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void saveUserInfo(UserInfoEntity entity) {
        WKSharedPreferencesUtil sp = WKSharedPreferencesUtil.getInstance();
        sp.putString("wk_token", entity.token);
        sp.putString("wk_uid", entity.uid);
        sp.putString("wk_im_token", TextUtils.isEmpty(entity.im_token) ? entity.token : entity.im_token);
        setUserName(entity.name);
    }

    public void setUserName(String name) {
        WKSharedPreferencesUtil.getInstance().putString("wk_name", name == null ? "" : name);
    }

    public String getToken() {
        return WKSharedPreferencesUtil.getInstance().getString("wk_token");
    }

    public String getImToken() {
        return WKSharedPreferencesUtil.getInstance().getString("wk_im_token");
    }

    public String getUid() {
        return WKSharedPreferencesUtil.getInstance().getString("wk_uid");
    }

    public String getUserName() {
        return WKSharedPreferencesUtil.getInstance().getString("wk_name");
    }

    public void clearInfo() {
        WKSharedPreferencesUtil sp = WKSharedPreferencesUtil.getInstance();
        sp.putString("wk_token", "");
        sp.putString("wk_uid", "");
        sp.putString("wk_im_token", "");
        sp.putString("wk_name", "");
    }
}
