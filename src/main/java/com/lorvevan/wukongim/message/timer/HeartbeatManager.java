/*
 * Sends a ping every interval over WKConnection and forces a reconnect after repeated missing
 * pongs. startHeartbeat registers an in-app receiver, arms a self-renewing wake-up alarm and adds
 * a repeating TimerManager task; both paths call performHeartbeat. isRunning gates every path, so
 * once stopHeartbeat clears it, a late alarm or timer tick neither pings nor re-arms.
 * missedPongCount is shared by both paths and reset on start, stop, an answered ping or
 * resetMissedPongCount.
 */
package com.lorvevan.wukongim.message.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.lorvevan.wukongim.WKIMApplication;
import com.lorvevan.wukongim.message.WKConnection;
import com.lorvevan.wukongim.protocol.WKPingMsg;
import com.lorvevan.wukongim.utils.WKLoggerUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 心跳定时器
 * 使用AlarmManager实现可自唤醒的心跳，即使设备进入Doze模式也能定期发送Ping
 * 当连续未收到Pong响应时，主动触发重连
 */
public class HeartbeatManager {
    private static final String TAG = "HeartbeatManager";
    
    // 心跳间隔：60秒
    private static final long HEARTBEAT_INTERVAL_MS = 60 * 1000;
    
    // Pong超时检测：最大允许连续丢失Pong的次数
    private static final int MAX_MISSED_PONG = 2;
    
    // AlarmManager广播Action
    private static final String ACTION_HEARTBEAT = "com.lorvevan.wukongim.HEARTBEAT_ALARM";
    
    // 连续未收到Pong响应的次数
    private final AtomicInteger missedPongCount = new AtomicInteger(0);
    
    // 标记心跳是否正在运行
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    
    // AlarmManager广播接收器
    private BroadcastReceiver heartbeatReceiver;
    
    // 当前的PendingIntent（用于取消）
    private PendingIntent alarmPendingIntent;
    
    /**
     * 启动心跳定时器
     * <p>
     * 使用双重机制：
     * 1. AlarmManager - 在Doze模式下也能唤醒设备执行心跳
     * 2. TimerManager - 作为补充的定时任务
     */
    public void startHeartbeat() {
        // compareAndSet makes a second start while running return at once, so the receiver and
        // task are added only once.
        if (!isRunning.compareAndSet(false, true)) {
            return; // 已经在运行中
        }
        
        // 重置丢失计数
        missedPongCount.set(0);
        
        // With no context the flag is rolled back so a later start can try again.
        Context context = WKIMApplication.getInstance().getContext();
        if (context == null) {
            isRunning.set(false);
            return;
        }
        
        // 注册AlarmManager广播接收器
        heartbeatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The alarm is one-shot, so it must be re-armed here after each ping; without that
                // the alarm path stops after one beat.
                if (ACTION_HEARTBEAT.equals(intent.getAction())) {
                    // 执行心跳
                    performHeartbeat();
                    
                    // 重新设置下一次Alarm
                    scheduleNextHeartbeat(ctx);
                }
            }
        };
        
        IntentFilter filter = new IntentFilter(ACTION_HEARTBEAT);
        
        // Android 13+ 需要指定导出标志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // NOT_EXPORTED keeps other apps from delivering this action to the receiver.
            context.registerReceiver(heartbeatReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(heartbeatReceiver, filter);
        }
        
        // 设置第一次Alarm
        scheduleNextHeartbeat(context);
        
        // 同时使用TimerManager作为补充
        TimerManager.getInstance().addTask("heartbeat",
                this::performHeartbeat, 0, HEARTBEAT_INTERVAL_MS);
    }
    
    /**
     * 停止心跳
     */
    public void stopHeartbeat() {
        // 停止AlarmManager
        isRunning.set(false);
        missedPongCount.set(0);
        // 取消TimerManager任务
        TimerManager.getInstance().removeTask("heartbeat");
        
        
        // 取消AlarmManager
        Context context = WKIMApplication.getInstance().getContext();
        // Without a context the receiver and alarm stay in place, and only the cleared flag keeps
        // them from pinging.
        if (context != null) {
            if (heartbeatReceiver != null) {
                // unregisterReceiver throws if the receiver isn't registered; that is swallowed so
                // the alarm is still cancelled.
                try {
                    context.unregisterReceiver(heartbeatReceiver);
                } catch (Exception ignored) {
                }
                heartbeatReceiver = null;
            }
            cancelAlarm(context);
        }
    }
    
    /**
     * 设置下一次心跳的Alarm
     * 使用 setExactAndAllowWhileIdle 在Doze模式下也会触发
     */
    private void scheduleNextHeartbeat(Context context) {
        if (!isRunning.get()) {
            return;
        }
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        
        Intent intent = new Intent(ACTION_HEARTBEAT);
        // 仅发给本应用
        intent.setPackage(context.getPackageName());
        
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        
        // Same request code, action and FLAG_UPDATE_CURRENT give an equal PendingIntent each time,
        // so a new alarm replaces the pending one instead of stacking.
        alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        
        // RTC_WAKEUP takes wall-clock time: now 1,000,000 ms fires at 1,060,000 ms.
        long triggerAtMillis = System.currentTimeMillis() + HEARTBEAT_INTERVAL_MS;
        
        // Without the exact-alarm grant (API 31+) setExactAndAllowWhileIdle throws; an inexact alarm
        // is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // Idle-allowed alarms can still be deferred in Doze, so beats may be further apart
            // than 60 s.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmPendingIntent);
            return;
        }
        // 使用setExactAndAllowWhileIdle确保在Doze模式下也能触发
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                alarmPendingIntent);
    }
    
    /**
     * 取消Alarm
     */
    private void cancelAlarm(Context context) {
        if (alarmPendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(alarmPendingIntent);
            }
            alarmPendingIntent = null;
        }
    }
    
    /**
     * 执行心跳检测
     */
    private void performHeartbeat() {
        if (!isRunning.get()) {
            return;
        }
        // The alarm and the timer both beat once an interval; the second of the two is skipped so
        // its fresh ping is not counted as missed by the other.
        long sincePing = SystemClock.elapsedRealtime() - WKConnection.getInstance().getLastPingSentTime();
        // The cutoff is 30 s. If the timer pinged 5 s before the alarm fires, 5000 < 30000 and
        // this beat returns. A stored time of 0 means no ping yet, so it is not skipped.
        if (WKConnection.getInstance().getLastPingSentTime() > 0 && sincePing < HEARTBEAT_INTERVAL_MS / 2) {
            return;
        }
        
        // 检测Pong超时：通过lastMsgTime判断上次发Ping后是否收到了Pong
        long lastMsgTime = WKConnection.getInstance().getLastMsgTime();
        // A ping counts as answered when lastMsgTime is not earlier than the last ping's time.
        long lastPingSentTime = WKConnection.getInstance().getLastPingSentTime();
        
        // 如果lastPingSentTime不为0（已发送过Ping），但lastMsgTime早于lastPingSentTime，说明Pong没回
        if (lastPingSentTime > 0 && lastMsgTime < lastPingSentTime) {
            int missed = missedPongCount.incrementAndGet();
            WKLoggerUtils.getInstance().w(TAG, "未收到Pong响应，连续丢失次数: " + missed);
            // With a limit of 2, the first unanswered ping only logs and pings again; the second
            // in a row forces a reconnect, roughly two intervals after the silence began.
            if (missed >= MAX_MISSED_PONG) {
                // 连续超过阈值未收到Pong，触发重连
                WKLoggerUtils.getInstance().e(TAG, "Pong超时，连续" + missed + "次未响应，触发重连");
                // The count is cleared first, and the return skips the ping, so the next
                // connection starts counting from zero.
                missedPongCount.set(0);
                WKConnection.getInstance().forcedReconnection();
                return;
            }
        } else {
            // 收到Pong或首次心跳，重置计数
            missedPongCount.set(0);
        }
        
        // 记录本次Ping发送时间，并发送Ping
        WKConnection.getInstance().recordPingSentTime();
        // The time is recorded before sending, so the next beat checks for a reply against this
        // ping.
        WKConnection.getInstance().sendMessage(new WKPingMsg());
    }
    
    /**
     * 重置丢失Pong计数
     */
    public void resetMissedPongCount() {
        missedPongCount.set(0);
    }
}
