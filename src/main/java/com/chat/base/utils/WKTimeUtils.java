/*
 * Singleton giving the current Unix time in whole seconds.
 */
package com.chat.base.utils;

public class WKTimeUtils {
    private WKTimeUtils() {
    }

    private static class Holder {
        private static final WKTimeUtils INSTANCE = new WKTimeUtils();
    }

    public static WKTimeUtils getInstance() {
        return Holder.INSTANCE;
    }

    public long getCurrentSeconds() {
        // Integer division truncates, so 1999 ms becomes 1.
        return System.currentTimeMillis() / 1000;
    }
}
