/*
 * Hosts a Compose screen for creating an identity. The typed name lives in Compose state, and on
 * create it is trimmed, checked and passed to SaveKeysActivity as the "nickName" extra. The
 * activity also sets system bar icon contrast from the app theme, can switch to NewLoginActivity
 * while finishing itself, and opens agreement pages in a web view.
 */
package com.chat.login.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import com.chat.base.act.WKWebViewActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.ui.Theme
import com.chat.base.utils.WKToastUtils
import com.chat.login.R
import com.chat.login.compose.CreateIdentityScreen
import com.chat.login.compose.LoginTheme

/**
 * 创建身份页（创建账号）
 * 输入姓名 → SaveKeysActivity
 */
class CreateAccountActivity : AppCompatActivity() {

    /**
     * Compose state, so each edit recomposes the screen; it lives only in this activity instance.
     */
    private var username by mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val isDark = Theme.isDark()
        // Light bar icons are requested only when the theme is not dark, keeping icons readable
        // edge to edge.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        setContent {
            LoginTheme(isDarkTheme = isDark) {
                CreateIdentityScreen(
                    username = username,
                    onUsernameChange = { username = it },
                    onBack = { finish() },
                    onCreateAccount = { createAccount() },
                    onGoLogin = {
                        startActivity(Intent(this, NewLoginActivity::class.java))
                        finish()
                    },
                    onUserAgreement = { openWeb("user_agreement.html") },
                    onPrivacyPolicy = { openWeb("privacy_policy.html") }
                )
            }
        }
    }

    private fun createAccount() {
        val name = username.trim()
        // Example: "  Ann " becomes "Ann", while an all-space input trims to empty, shows the
        // toast and stops.
        if (name.isBlank()) {
            WKToastUtils.getInstance().showToast(getString(R.string.name_not_null))
            return
        }
        // This activity is not finished here, so going back returns to the form with the name
        // still filled in.
        startActivity(Intent(this, SaveKeysActivity::class.java).apply {
            putExtra("nickName", name)
        })
    }

    private fun openWeb(path: String) {
        startActivity(Intent(this, WKWebViewActivity::class.java).apply {
            // The path is appended to baseWebUrl with no separator added.
            putExtra("url", WKApiConfig.baseWebUrl + path)
        })
    }
}
