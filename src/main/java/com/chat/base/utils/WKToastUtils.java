/*
 * Singleton that shows a short toast with the context from WKBaseApplication, so callers need no
 * Activity context of their own.
 */
package com.chat.base.utils;

import android.widget.Toast;

import com.chat.base.WKBaseApplication;

public class WKToastUtils {
    private WKToastUtils() {
    }

    private static class Holder {
        private static final WKToastUtils INSTANCE = new WKToastUtils();
    }

    public static WKToastUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void showToast(String text) {
        Toast.makeText(WKBaseApplication.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
