/*
 * Tracks how long the app stays in the background and ends the process after ten hours there.
 * onMovedToBackground stores the wall-clock start and schedules an alarm. onReturnedToForeground
 * cancels that alarm and restarts the app if the threshold has already passed. If the alarm fires
 * first, onKillAlarmFired sets a pending-relaunch flag before BackgroundTimeoutReceiver kills the
 * process, and the next start clears that flag. The start time and the flag live in shared
 * preferences so they survive the process being killed.
 */
package com.belrerel.chat

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.uikit.utils.AppRestartUtils

/**
 * 后台超过 [BACKGROUND_KILL_AFTER_MS] 后，由 [AlarmManager] 触发，
 * 标记「杀进程后应在下一个进程内重启」并结束进程；
 * 下次启动时由 [consumePendingRelaunchIfNeeded] 读取并清除该标记。
 */
object LongBackgroundProcessPolicy {

    private const val TAG = "LongBackgroundPolicy"
    /** 在后台满 10 小时后结束进程。 */
    val BACKGROUND_KILL_AFTER_MS: Long = 10L * 60 * 60 * 1000

    /**
     * Holds the wall-clock milliseconds at which the app went to the background. A value of 0
     * means there is nothing to measure, and every path that handles a return or a kill resets it
     * to 0.
     */
    const val SP_KEY_APP_BACKGROUND_SINCE_MS = "app_background_since_wall_ms"

    /** 闹钟到期时写入：进程结束后，下次启动需重新打开主界面。 */
    private const val SP_KEY_PENDING_RELAUNCH_AFTER_KILL = "long_bg_pending_relaunch_after_kill"

    /**
     * The broadcast PendingIntent uses this request code both when scheduling and when cancelling,
     * so a cancel matches the scheduled alarm. The launch PendingIntent uses this value plus one
     * so the two stay distinct.
     */
    private const val ALARM_REQUEST_CODE = 1279412048

    /**
     * Each call overwrites the start time and replaces any pending alarm, because it reuses the
     * same PendingIntent. For example, a start of T ms schedules the kill at T + 36,000,000 ms.
     */
    fun onMovedToBackground(context: Context) {
        val appCtx = context.applicationContext
        val now = System.currentTimeMillis()
        WKSharedPreferencesUtil.getInstance().putLong(SP_KEY_APP_BACKGROUND_SINCE_MS, now)
        val triggerAt = now + BACKGROUND_KILL_AFTER_MS
        scheduleKillAlarm(appCtx, triggerAt)
    }

    /**
     * 若存在「需在新进程中重启」的标记则清除并返回 true。
     */
    fun consumePendingRelaunchIfNeeded(): Boolean {
        // The start time is cleared here as well, so no stale timestamp is left to trigger another
        // restart on the next foreground return.
        val sp = WKSharedPreferencesUtil.getInstance()
        if (!sp.getBoolean(SP_KEY_PENDING_RELAUNCH_AFTER_KILL, false)) return false
        sp.putBoolean(SP_KEY_PENDING_RELAUNCH_AFTER_KILL, false)
        sp.putLong(SP_KEY_APP_BACKGROUND_SINCE_MS, 0L)
        return true
    }

    /**
     * @return 若本次为后台超过 [BACKGROUND_KILL_AFTER_MS] 的回前台，已发起进程重启则为 true（调用方勿再操作 UI）。
     */
    fun onReturnedToForeground(context: Context): Boolean {
        val appCtx = context.applicationContext
        // The alarm is cancelled before any branch runs, so it cannot kill the process while the
        // app is in the foreground.
        cancelKillAlarm(appCtx)
        val sp = WKSharedPreferencesUtil.getInstance()

        // 上次已因后台超时写过「待新进程重启」：本次仅清标志，按新启动处理，不走旧逻辑重启。
        if (sp.getBoolean(SP_KEY_PENDING_RELAUNCH_AFTER_KILL, false)) {
            sp.putBoolean(SP_KEY_PENDING_RELAUNCH_AFTER_KILL, false)
            sp.putLong(SP_KEY_APP_BACKGROUND_SINCE_MS, 0L)
            return false
        }

        // A value of 0 or below means no background start is on record, for example because an
        // earlier path cleared it, so no restart is needed.
        val sinceStored = sp.getLong(SP_KEY_APP_BACKGROUND_SINCE_MS)
        if (sinceStored <= 0L) {
            return false
        }
        // This is a wall-clock difference, so a change to the device clock can shift it. For
        // example, a start of 1,000 and a now of 36,001,000 give exactly the threshold, which
        // leads to a restart.
        val elapsed = System.currentTimeMillis() - sinceStored
        // 仅当「曾在后台」且 elapsed 已达阈值时才重启
        sp.putLong(SP_KEY_APP_BACKGROUND_SINCE_MS, 0L)
        if (elapsed >= BACKGROUND_KILL_AFTER_MS) {
            AppRestartUtils.restart(appCtx)
            return true
        }
        return false
    }

    /**
     * 优先用 [AlarmManager.setAlarmClock] 到点触发；不允许精确调度或被拒绝时退回非精确闹钟。
     */
    private fun scheduleKillAlarm(context: Context, triggerAtWallMs: Long) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = killAlarmPendingIntent(context)

        // This intent is what the system offers for showing the alarm clock. It is null when the
        // package has no launch intent.
        val showIntent: PendingIntent? = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.let { launch ->
                PendingIntent.getActivity(
                    context,
                    ALARM_REQUEST_CODE + 1,
                    launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }

        // Before Android 12 (S) there is no exact-alarm permission to check, so the exact path is
        // always tried.
        val canExact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            am.canScheduleExactAlarms()
        } else {
            true
        }
        if (canExact) {
            try {
                am.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtWallMs, showIntent), pi)
                return
            } catch (e: SecurityException) {
                Log.w(TAG, "setAlarmClock denied, fallback to inexact alarm", e)
            }
        }
        scheduleKillAlarmInexact(am, triggerAtWallMs, pi)
    }

    /** 无法用 [AlarmManager.AlarmClockInfo] 或 未授予精确调度时，用 Doze 下尽量可唤醒的非精确接口。*/
    private fun scheduleKillAlarmInexact(am: AlarmManager, triggerAtWallMs: Long, pi: PendingIntent) {
        // RTC_WAKEUP uses wall-clock time, matching triggerAtWallMs, and wakes the device. The
        // system may still deliver the alarm later than requested.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtWallMs, pi)
    }

    /** 闹钟已到期 → 写入重启标记；真正结束进程由 [BackgroundTimeoutReceiver] 完成。 */
    fun onKillAlarmFired(context: Context) {
        val appCtx = context.applicationContext
        // Cancelling the same PendingIntent removes any alarm still pending for it. Clearing the
        // start time means the next foreground return is handled only through the flag.
        cancelKillAlarm(appCtx)
        val sp = WKSharedPreferencesUtil.getInstance()
        sp.putLong(SP_KEY_APP_BACKGROUND_SINCE_MS, 0L)
        // 不可在此弹界面。标记供下次（新进程）进入后打开
        sp.putBoolean(SP_KEY_PENDING_RELAUNCH_AFTER_KILL, true)
    }

    private fun cancelKillAlarm(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(killAlarmPendingIntent(context))
    }

    /**
     * The same request code, component and FLAG_UPDATE_CURRENT resolve to the same PendingIntent
     * on every call, which is what lets cancelKillAlarm remove the alarm that scheduleKillAlarm
     * set.
     */
    private fun killAlarmPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, BackgroundTimeoutReceiver::class.java)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getBroadcast(
            context,
            ALARM_REQUEST_CODE,
            intent,
            flags
        )
    }
}
