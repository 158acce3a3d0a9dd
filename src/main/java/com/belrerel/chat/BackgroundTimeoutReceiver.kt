/*
 * When the kill alarm fires, this records the relaunch flag through LongBackgroundProcessPolicy,
 * removes the app's tasks from recents, and then kills its own process. The flag must be written
 * first, because nothing runs after killProcess.
 */
package com.belrerel.chat

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.system.exitProcess

/**
 * 由 [LongBackgroundProcessPolicy] 设置的闹钟广播触发：
 * 标记重启意图、清理任务栈并结束进程。
 */
class BackgroundTimeoutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        LongBackgroundProcessPolicy.onKillAlarmFired(context)
        clearAppTasks(context)
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    private fun clearAppTasks(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        // Task-removal errors are swallowed so that the process kill below still happens.
        try {
            am.appTasks.forEach { task ->
                task.finishAndRemoveTask()
            }
        } catch (_: Exception) {
        }
    }
}
