/*
 * Lazily created singleton that passes warnings and errors straight to Android's Log under the
 * caller's tag.
 */
package com.lorvevan.wukongim.utils;

import android.util.Log;

public class WKLoggerUtils {
    private WKLoggerUtils() {
    }

    private static class Holder {
        private static final WKLoggerUtils INSTANCE = new WKLoggerUtils();
    }

    public static WKLoggerUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
