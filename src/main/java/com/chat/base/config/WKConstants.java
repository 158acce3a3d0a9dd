package com.chat.base.config;

import android.text.TextUtils;

public class WKConstants {
    /**
     * 视频缓存目录，以 / 结尾，由 WKBaseApplication.init 设定。
     */
    public static String videoDir;
    /** 本地头像缓存目录（以 / 结尾）；未设置时不查本地缓存。 */
    public static String avatarCacheDir;

    public static boolean isLogin() {
        return !TextUtils.isEmpty(WKConfig.getInstance().getToken());
    }
}
