package com.chat.base.config;

import android.text.TextUtils;

public class WKConstants {
    public static boolean isLogin() {
        return !TextUtils.isEmpty(WKConfig.getInstance().getToken());
    }
}
