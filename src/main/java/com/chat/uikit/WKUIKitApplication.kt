package com.chat.uikit

import android.content.Context
import android.content.Intent
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.EndpointSID
import com.chat.base.endpoint.entity.ChooseChatMenu
import com.chat.base.endpoint.entity.LoginMenu
import com.chat.base.msgitem.WKMsgItemViewManager
import com.chat.uikit.chat.ChooseChatActivity
import com.chat.uikit.chat.provider.WKTextProvider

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
        WKMsgItemViewManager.getInstance().addChatItemViewProvider(1, WKTextProvider())
        // 选择会话（如分享到聊天）：所选频道交给调用方的 ChatChooseContacts
        EndpointManager.getInstance().setMethod(EndpointSID.showChooseChatView) { param ->
            if (param is ChooseChatMenu) {
                ChooseChatActivity.chooseChatMenu = param
                appContext.startActivity(
                    Intent(appContext, ChooseChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            null
        }
    }
}
