package com.chat.base.config;

import android.text.TextUtils;

public class WKConstants {
    /**
     * 视频缓存目录，以 / 结尾，由 WKBaseApplication.init 设定。
     */
    public static String videoDir;

    public static boolean isLogin() {
        return !TextUtils.isEmpty(WKConfig.getInstance().getToken());
    }
}
