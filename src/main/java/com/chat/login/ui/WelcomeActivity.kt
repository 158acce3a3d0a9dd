/*
 * Shows the welcome screen in Compose and routes its four callbacks: two start the login or
 * account-creation activities, and two open web pages in a web view activity. onCreate sets
 * edge-to-edge drawing and the system bar icon contrast before setContent, and it passes the same
 * dark-theme flag into LoginTheme so the bars and the content match.
 */
package com.chat.login.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.chat.base.act.WKWebViewActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.ui.Theme
import com.chat.login.compose.LoginTheme
import com.chat.login.compose.WelcomeScreen

/**
 * 欢迎页
 * 显示登录/注册按钮及用户协议、隐私政策入口
 */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 启用边到边显示
        enableEdgeToEdge()

        // 根据主题设置状态栏和导航栏按钮颜色
        val isDarkTheme = Theme.isDark()
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // A light bar appearance draws dark icons, so it is switched on only when the theme is not
        // dark.
        windowInsetsController.isAppearanceLightStatusBars = !isDarkTheme
        windowInsetsController.isAppearanceLightNavigationBars = !isDarkTheme

        setContent {
            LoginTheme(isDarkTheme = isDarkTheme) {
                WelcomeScreen(
                    onPrivateKeyLogin = {
                        startActivity(Intent(this, NewLoginActivity::class.java))
                    },
                    onCreateIdentity = {
                        startActivity(Intent(this, CreateAccountActivity::class.java))
                    },
                    onUserAgreement = {
                        openWeb("user_agreement.html")
                    },
                    onPrivacyPolicy = {
                        openWeb("privacy_policy.html")
                    }
                )
            }
        }
    }

    private fun openWeb(path: String) {
        val intent = Intent(this, WKWebViewActivity::class.java)
        // The address is the plain concatenation of baseWebUrl and the page name, passed under the
        // "url" extra key.
        intent.putExtra("url", WKApiConfig.baseWebUrl + path)
        startActivity(intent)
    }
}
