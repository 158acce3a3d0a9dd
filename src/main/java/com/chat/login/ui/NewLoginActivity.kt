/*
 * Logs in with a Nostr secret key. A Compose screen writes the typed key into Compose state, and
 * performLogin derives a key pair and an encrypted payload and passes them to LoginPresenter. The
 * presenter answers through the LoginContract.LoginView callbacks below. isLoading and
 * loadingPopup are set together on submit and cleared together in hideLoading, which the parse
 * failure, setLoginFail and showError all reach. On success the account is stored and the user
 * goes either to profile completion or through the registered login menus.
 */
package com.chat.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import com.chat.base.act.WKWebViewActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.LoginMenu
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import com.chat.base.ui.Theme
import com.chat.base.utils.AccountManager
import com.chat.base.utils.WKReader
import com.chat.base.utils.WKToastUtils
import com.chat.login.R
import com.chat.login.compose.LoginTheme
import com.chat.login.compose.PrivateKeyLoginScreen
import com.chat.login.entity.CountryCodeEntity
import com.chat.login.service.LoginContract
import com.chat.login.service.LoginPresenter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import java.util.UUID

class NewLoginActivity : AppCompatActivity(), LoginContract.LoginView {

    private lateinit var loadingPopup: LoadingPopupView
    /**
     * Compose state, so the screen recomposes on each edit; loginResult reads it again to save the
     * account.
     */
    private var privateKey by mutableStateOf("")
    private var isLoading by mutableStateOf(false)

    private lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        loginPresenter = LoginPresenter(this)
        loadingPopup = XPopup.Builder(this).asLoading()

        // The theme is read once at creation; bar icons get the light appearance only on a light
        // theme, so they contrast with the background.
        val isDark = Theme.isDark()
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark

        setContent {
            LoginTheme(isDarkTheme = isDark) {
                PrivateKeyLoginScreen(
                    privateKey = privateKey,
                    onPrivateKeyChange = { privateKey = it },
                    isLoading = isLoading,
                    onBack = { finish() },
                    onLogin = { performLogin() },
                    onGoRegister = {
                        val intent = Intent(this@NewLoginActivity, CreateAccountActivity::class.java)
                        startActivity(intent)
                        finish()
                    },
                    onUserAgreement = { openWeb("user_agreement.html") },
                    onPrivacyPolicy = { openWeb("privacy_policy.html") }
                )
            }
        }
    }

    private fun openWeb(path: String) {
        val intent = Intent(this, WKWebViewActivity::class.java)
        intent.putExtra("url", WKApiConfig.baseWebUrl + path)
        startActivity(intent)
    }

    private fun performLogin() {
        if (privateKey.isBlank()) {
            showToast(getString(R.string.pri_key_not_null))
            return
        }

        isLoading = true
        loadingPopup.show()
        loadingPopup.setTitle(getString(R.string.logging_in))

        // The same random value goes both into encrypt and into loginnostr, so each login attempt
        // uses a fresh one.
        val signtime = UUID.randomUUID().toString()
        
        try {
            // A malformed key makes fromNsec throw, which lands in the catch below. That shows
            // pri_key_error and clears the loading state, and the presenter is never called. trim
            // drops whitespace around a pasted key.
            val nostrKeyPair = Utils.fromNsec(privateKey.trim())
            val pubKey = nostrKeyPair.publicKeyHex
            val pri = nostrKeyPair.privateKeyHex
            // Only the public key, signtime and this ciphertext of the private key hex reach the
            // presenter.
            val enc = Utils.encrypt(pri, Utils.SERVER_PUBLIC_KEY, signtime)
            
            loginPresenter.loginnostr(pubKey, signtime, enc, "")
        } catch (e: Exception) {
            showToast(getString(R.string.pri_key_error))
            hideLoading()
        }
    }

    override fun loginResult(userInfoEntity: UserInfoEntity) {
        hideLoading()
        
        // The key is parsed again to get its npub for storage. A failure here is only printed, so
        // navigation below still happens even if nothing was saved.
        try {
            val keyPair = Utils.fromNsec(privateKey.trim())
            val npub = keyPair.npub
            AccountManager(this).saveAccount(privateKey.trim(), npub)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An empty or null name sends the user to PerfectUserInfoActivity to complete the profile.
        if (TextUtils.isEmpty(userInfoEntity.name)) {
            val intent = Intent(this, PerfectUserInfoActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            // After 200 ms on the main thread, every LoginMenu returned for "login_menus" with a
            // non-null iMenuClick is clicked in list order, and then the activity closes.
            Handler(Looper.getMainLooper()).postDelayed({
                val list = EndpointManager.getInstance()
                    .invokes("login_menus", null)
                if (WKReader.isNotEmpty(list)) {
                    for (menu in list as List<LoginMenu>) {
                        if (menu.iMenuClick != null)
                            menu.iMenuClick.onClick()
                    }
                }
                finish()
            }, 200)
        }
    }

    /**
     * Apart from setLoginFail and showError, these callbacks do nothing or return null, because
     * this screen has no country code, code button or name field.
     */
    override fun setCountryCode(list: List<CountryCodeEntity>) {}
    override fun setRegisterCodeSuccess(code: Int, msg: String, exist: Int) {}
    override fun setLoginFail(code: Int, uid: String, phone: String) { hideLoading() }
    override fun setSendCodeResult(code: Int, msg: String) {}
    override fun setResetPwdResult(code: Int, msg: String) {}
    override fun getVerificationCodeBtn(): Button? = null
    override fun getNameEt(): EditText? = null
    override fun getContext(): Context = this
    override fun showError(msg: String) {
        hideLoading()
        showToast(msg)
    }

    /**
     * Resets the Compose flag and the popup together, keeping the screen and the popup in
     * agreement.
     */
    override fun hideLoading() {
        isLoading = false
        loadingPopup.dismiss()
    }

    private fun showToast(msg: String) {
        WKToastUtils.getInstance().showToast(msg)
    }
}
