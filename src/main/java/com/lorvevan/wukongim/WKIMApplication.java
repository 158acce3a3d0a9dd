/*
 * Keeps the current login as a process-wide singleton: the application context, the user's uid and
 * token, and the open database helper. init replaces the helper only when none exists yet or the
 * context or uid has changed, closing the old one first. The managers read the helper through
 * getDbHelper each time they touch storage.
 */
package com.lorvevan.wukongim;

import android.content.Context;

import com.lorvevan.wukongim.db.WKDBHelper;

/**
 * IM SDK 的运行环境：应用上下文、当前登录用户及其数据库。
 */
public class WKIMApplication {
    private Context context;
    private WKDBHelper dbHelper;
    private String uid = "";
    private String token = "";

    private WKIMApplication() {
    }

    private static class Holder {
        private static final WKIMApplication INSTANCE = new WKIMApplication();
    }

    public static WKIMApplication getInstance() {
        return Holder.INSTANCE;
    }

    synchronized void init(Context context, String uid, String token) {
        // Comparing the application context instead of the caller's context means calling init
        // from another activity does not reopen the database.
        Context appContext = context.getApplicationContext();
        // 每个用户一个数据库，切换用户或重新启动时重新打开
        if (dbHelper == null || this.context != appContext || !this.uid.equals(uid)) {
            if (dbHelper != null) dbHelper.close();
            dbHelper = new WKDBHelper(appContext, uid);
        }
        this.context = appContext;
        this.uid = uid;
        this.token = token;
    }

    public Context getContext() {
        return context;
    }

    public synchronized WKDBHelper getDbHelper() {
        return dbHelper;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
