package com.chat.uikit.utils

import android.content.Context
import android.content.Intent

object AppRestartUtils {
    /**
     * Starts the launcher activity in a fresh task, dropping every activity of the old one.
     */
    fun restart(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(launch)
    }
}
