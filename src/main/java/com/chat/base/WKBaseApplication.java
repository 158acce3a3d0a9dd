package com.chat.base;

import android.app.Application;
import android.content.Context;

import com.chat.base.config.WKConstants;

/**
 * 基础模块入口：持有应用上下文，由 Application 在启动时初始化。
 */
public class WKBaseApplication {
    private Context context;

    private WKBaseApplication() {
    }

    private static class Holder {
        private static final WKBaseApplication INSTANCE = new WKBaseApplication();
    }

    public static WKBaseApplication getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Application application) {
        this.context = application.getApplicationContext();
        WKConstants.videoDir = context.getCacheDir().getAbsolutePath() + "/video/";
    }

    public Context getContext() {
        return context;
    }
}
