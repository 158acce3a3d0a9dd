package com.chat.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.base.WKBaseApplication;

/**
 * 应用级 SharedPreferences 读写。
 */
public class WKSharedPreferencesUtil {
    private static final String SP_NAME = "wk_app_sp";

    private WKSharedPreferencesUtil() {
    }

    private static class Holder {
        private static final WKSharedPreferencesUtil INSTANCE = new WKSharedPreferencesUtil();
    }

    public static WKSharedPreferencesUtil getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences sp() {
        return WKBaseApplication.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    /** 按当前登录用户区分的键。 */
    public void putSPWithUID(String key, String value) {
        putString(WKConfig.getInstance().getUid() + "_" + key, value);
    }

    public String getSPWithUID(String key) {
        return getString(WKConfig.getInstance().getUid() + "_" + key);
    }
}
