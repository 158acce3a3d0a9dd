/*
 * Converts dp to pixels with the system display density, rounding up, and keeps zero as zero.
 */
package com.chat.base.utils;

import android.content.res.Resources;

public class AndroidUtilities {
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }
}
