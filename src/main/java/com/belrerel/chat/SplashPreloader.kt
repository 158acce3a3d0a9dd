/*
 * Loads the splash background drawable once per process, using double-checked locking on a
 * volatile flag, so that concurrent callers load it only once.
 */
package com.belrerel.chat

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources

object SplashPreloader {

    @Volatile
    private var preloaded = false

    fun preload(context: Context) {
        if (preloaded) return
        synchronized(this) {
            if (preloaded) return
            AppCompatResources.getDrawable(context, R.drawable.splash_background)
            preloaded = true
        }
    }
}
