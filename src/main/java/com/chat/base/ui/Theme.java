/*
 * Holds app theme settings: two accent colors as public static ints that callers may reassign, a
 * dark-mode flag read from shared preferences, and a pressed-state ripple background.
 */
package com.chat.base.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.chat.base.config.WKSharedPreferencesUtil;

/**
 * 主题：深色模式开关与主题色。
 */
public class Theme {
    public static int colorAccount = Color.parseColor("#E85A32");
    public static int colorAccountDisable = Color.parseColor("#F2B4A2");

    public static boolean isDark() {
        // Read on every call, so a changed preference is seen at once; false when it was never
        // set.
        return WKSharedPreferencesUtil.getInstance().getBoolean("wk_dark_theme", false);
    }

    public static void setPressedBackground(View view) {
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22000000),
                null, new ColorDrawable(Color.WHITE)));
    }
}
