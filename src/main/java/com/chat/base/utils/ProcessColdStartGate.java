/*
 * Holds one process-wide flag that arm() sets and that the next tryRedirectToLauncher call
 * consumes, clearing it on every path. That call restarts the launcher activity in a new, cleared
 * task only when the activity is not exempt, its class name ends with a listed IM-dependent
 * suffix, and a launch intent exists. Matching is by class-name suffix, so the package does not
 * matter.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 进程冷启动标记：处于 armed 状态时，若首个检查到的页面是依赖IM会话的页面，
 * 则重新拉起应用启动页。每次检查后都会取消标记。
 */
public final class ProcessColdStartGate {

    /**
     * Volatile, so a set or clear made on one thread is visible to the thread that checks it.
     */
    private static volatile boolean armed = false;

    private ProcessColdStartGate() {
    }

    /**
     * 标记下一次页面检查需要判断是否重定向。
     */
    public static void arm() {
        armed = true;
    }

    /**
     * 取消标记。
     */
    public static void disarm() {
        armed = false;
    }

    public static boolean isArmed() {
        return armed;
    }

    /**
     * MainActivity 与 WelcomeActivity 不被拦截。
     */
    public static boolean isExempt(Activity activity) {
        if (activity == null) {
            return false;
        }
        String name = activity.getClass().getName();
        // The suffix includes the dot, so com.x.MainActivity matches but com.x.OtherMainActivity
        // does not.
        return name.endsWith(".MainActivity") || name.endsWith(".WelcomeActivity");
    }

    /**
     * 判断给定 Activity 是否属于依赖IM会话、需要重定向到启动页的页面（按类名后缀匹配）。
     */
    private static boolean needsImSession(Activity activity) {
        if (activity == null) {
            return false;
        }
        String name = activity.getClass().getName();
        return name.endsWith(".TabActivity")
                || name.endsWith(".ChatActivity")
                || name.endsWith(".DeleteGroupMemberActivity")
                || name.endsWith(".GroupDetailActivity")
                || name.endsWith(".WKAllMembersActivity")
                || name.endsWith(".UpdateGroupNameActivity")
                || name.endsWith(".GroupNoticeActivity")
                || name.endsWith(".SavedGroupsActivity")
                || name.endsWith(".GroupQrActivity")
                || name.endsWith(".WKSetGroupRemarkActivity")
                || name.endsWith(".ChooseVideoCallMembersActivity");
    }

    /**
     * 若处于 armed 状态且该 Activity 依赖IM会话，则用启动 Intent 在新任务中拉起应用启动页。
     *
     * @return true 表示已触发重定向（调用方应立即 return、不继续初始化自身），false 表示不需要重定向。
     */
    public static boolean tryRedirectToLauncher(Activity activity) {
        if (!armed) {
            return false;
        }
        // Exempt pages also consume the flag, so once MainActivity is checked first, a later
        // ChatActivity is not redirected.
        if (isExempt(activity)) {
            armed = false;
            return false;
        }
        if (!needsImSession(activity)) {
            armed = false;
            return false;
        }
        Intent launch = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher entry; the flag
        // is still cleared, so no later page retries.
        if (launch == null) {
            armed = false;
            return false;
        }
        // 只重定向一次
        armed = false;
        // NEW_TASK together with CLEAR_TASK drops the current task, including the calling
        // activity, so the app restarts from its launcher page; the caller must return instead of
        // finishing its setup.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launch);
        return true;
    }
}
