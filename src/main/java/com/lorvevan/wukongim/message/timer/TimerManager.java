/*
 * Runs named repeating jobs on the main thread through one Handler, and the map holds the live
 * runnable for each key, so addTask replaces any earlier one. With delay 1000 and period 5000, the
 * task first runs at 1 s, then again 5 s after each run ends.
 */
package com.lorvevan.wukongim.message.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字管理的定时任务，在主线程执行。
 */
public class TimerManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> tasks = new ConcurrentHashMap<>();

    private TimerManager() {
    }

    private static class Holder {
        private static final TimerManager INSTANCE = new TimerManager();
    }

    public static TimerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 延迟 delay 毫秒后执行，之后每 period 毫秒执行一次；同名任务被替换。
     */
    public void addTask(String key, Runnable task, long delay, long period) {
        removeTask(key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The identity check stops a runnable whose key was removed or replaced, even from
                // inside task.run().
                if (tasks.get(key) != this) return;
                task.run();
                if (tasks.get(key) == this) handler.postDelayed(this, period);
            }
        };
        tasks.put(key, runnable);
        handler.postDelayed(runnable, delay);
    }

    public void removeTask(String key) {
        Runnable runnable = tasks.remove(key);
        if (runnable != null) handler.removeCallbacks(runnable);
    }
}
