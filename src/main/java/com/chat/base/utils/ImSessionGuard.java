/*
 * Lets an Activity check early in its setup whether the IM database helper exists, and finish
 * itself if not. Both guards return a boolean that tells the caller to stop or continue
 * initialisation. Readiness depends only on whether the application singleton's getDbHelper()
 * returns non-null.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvevan.wukongim.WKIMApplication;

/**
 * IM登录态守卫：当WuKongIM的数据库未打开时，关闭依赖IM会话的Activity。
 */
public final class ImSessionGuard {

    private ImSessionGuard() {
    }

    /**
     * IM会话数据库是否已打开。
     */
    public static boolean isDbReady() {
        return WKIMApplication.getInstance().getDbHelper() != null;
    }

    /**
     * 若IM数据库未打开则关闭该Activity。
     *
     * @return true：会话可用，调用方可继续正常初始化；false：已触发关闭或activity为空，调用方应立即return。
     */
    public static boolean finishIfDbNotReady(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (isDbReady()) {
            return true;
        }
        // Skips a second finish() when the activity is already finishing, for example if a guard
        // runs twice.
        if (!activity.isFinishing()) {
            activity.finish();
        }
        return false;
    }

    /**
     * 若IM数据库未打开，或必需的ID为空，则关闭该Activity。
     *
     * @return true：会话可用且ID有效，可继续；false：已触发关闭或activity为空，调用方应立即return。
     */
    public static boolean finishIfInvalid(Activity activity, String requiredId) {
        if (activity == null) {
            return false;
        }
        // Either failing condition finishes the activity, so an id of "" finishes it even when the
        // database is open.
        if (TextUtils.isEmpty(requiredId) || !isDbReady()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
