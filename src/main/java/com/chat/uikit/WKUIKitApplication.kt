package com.chat.uikit

import android.content.Context
import android.content.Intent
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.LoginMenu

/**
 * UI 模块入口：注册本模块对外提供的方法。
 */
object WKUIKitApplication {

    fun init(context: Context) {
        val appContext = context.applicationContext
        // After sign-in the login screens run every "login_menus" entry; this one opens the main tabs.
        EndpointManager.getInstance().setMethod("uikit_login_menu", "login_menus", 100) {
            LoginMenu {
                appContext.startActivity(
                    Intent(appContext, TabActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
