package com.belrerel.chat

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.chat.base.WKBaseApplication
import com.chat.base.utils.ProcessColdStartGate
import com.chat.uikit.WKUIKitApplication

class ChatApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        WKBaseApplication.getInstance().init(this)
        WKUIKitApplication.init(this)
        SplashPreloader.preload(this)
        // A fresh process: the first IM-dependent screen opened before the launcher goes back to it.
        ProcessColdStartGate.arm()
        LongBackgroundProcessPolicy.consumePendingRelaunchIfNeeded()
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                LongBackgroundProcessPolicy.onReturnedToForeground(this@ChatApplication)
            }

            override fun onStop(owner: LifecycleOwner) {
                LongBackgroundProcessPolicy.onMovedToBackground(this@ChatApplication)
            }
        })
    }
}
