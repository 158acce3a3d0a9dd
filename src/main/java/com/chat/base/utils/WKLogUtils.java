/*
 * Forwards a tag and message to Android's Log.d.
 */
package com.chat.base.utils;

import android.util.Log;

public class WKLogUtils {
    private WKLogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
