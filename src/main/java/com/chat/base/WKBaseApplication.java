package com.chat.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.chat.base.config.WKConfig;
import com.chat.base.db.DBHelper;

/**
 * 基础模块入口：持有应用上下文，由 Application 在启动时初始化。
 */
public class WKBaseApplication {
    private Context context;
    private DBHelper dbHelper;

    private WKBaseApplication() {
    }

    private static class Holder {
        private static final WKBaseApplication INSTANCE = new WKBaseApplication();
    }

    public static WKBaseApplication getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void init(Application application) {
        this.context = application.getApplicationContext();
        if (dbHelper != null) dbHelper.close();
        dbHelper = null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 当前登录用户的数据库；未登录时为 null。
     */
    public synchronized DBHelper getDbHelper() {
        String uid = WKConfig.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) return null;
        if (dbHelper == null || !uid.equals(dbHelper.getUid())) {
            if (dbHelper != null) dbHelper.close();
            dbHelper = new DBHelper(context, uid);
        }
        return dbHelper;
    }
}
