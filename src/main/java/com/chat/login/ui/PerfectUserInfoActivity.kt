/*
 * An activity that asks for a nickname, saves it to the server, and then hands over to the
 * login_menus actions. The name and a loading flag are Compose state fields on the activity, so
 * the field and the button recompose when they change. save trims and checks the name, disables
 * the button and calls LoginPresenter.updateName. On success it runs every registered login_menus
 * action and finishes. On failure it enables the button again and shows the server message.
 */
package com.chat.login.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alibaba.fastjson.JSONObject
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.LoginMenu
import com.chat.base.net.IRequestResultListener
import com.chat.base.ui.Theme
import com.chat.base.utils.WKToastUtils
import com.chat.login.R
import com.chat.login.compose.LoginDualLineButton
import com.chat.login.compose.LoginOutlinedField
import com.chat.login.compose.LoginTheme
import com.chat.login.service.LoginPresenter

/**
 * 完善资料：登录后昵称为空时设置昵称，保存到服务端后进入应用。
 */
class PerfectUserInfoActivity : AppCompatActivity() {

    /**
     * Holds the untrimmed text as typed; trimming happens only in save.
     */
    private var name by mutableStateOf("")
    /**
     * Set when a request starts and cleared only on failure; on success the activity finishes with
     * it still set, so the button cannot send a second update.
     */
    private var isLoading by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // The dark or light palette follows Theme.isDark() when the content is composed.
            LoginTheme(isDarkTheme = Theme.isDark()) {
                val colors = LoginTheme.colors
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colors.background)
                        .statusBarsPadding()
                        .padding(20.dp)
                ) {
                    Text(stringResource(R.string.perfect_user_info_title), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(20.dp))
                    // An edit that would make the text longer than 20 characters is ignored as a
                    // whole, so name keeps its previous value rather than a shortened one.
                    LoginOutlinedField(
                        value = name,
                        onValueChange = { if (it.length <= 20) name = it },
                        placeholder = stringResource(R.string.create_account_nickname_hint)
                    )
                    Spacer(Modifier.height(24.dp))
                    LoginDualLineButton(
                        title = stringResource(R.string.perfect_user_info_save),
                        onClick = { save() },
                        enabled = !isLoading,
                        dark = true
                    )
                }
            }
        }
    }

    private fun save() {
        // Spaces at both ends are removed before the check and the upload, so "  abc " is sent as
        // "abc".
        val nickName = name.trim()
        // An empty or all-space name stops here with a toast and sends no request.
        if (nickName.isBlank()) {
            WKToastUtils.getInstance().showToast(getString(R.string.name_not_null))
            return
        }
        isLoading = true
        // A presenter without a view is enough here: updateName reports only to this listener.
        LoginPresenter(null).updateName(nickName, object : IRequestResultListener<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The unchecked cast expects every returned item to be a LoginMenu; items whose
                // iMenuClick is null are skipped, and in WKUIKitApplication one such entry opens
                // TabActivity in a new task.
                @Suppress("UNCHECKED_CAST")
                for (menu in EndpointManager.getInstance().invokes("login_menus", null) as List<LoginMenu>) {
                    menu.iMenuClick?.onClick()
                }
                // Finishing after the menu actions keeps this screen from staying behind the one
                // they open.
                finish()
            }

            override fun onFail(code: Int, msg: String?) {
                // Clearing the flag enables the button again, so the user can retry.
                isLoading = false
                WKToastUtils.getInstance().showToast(msg.orEmpty())
            }
        })
    }
}
