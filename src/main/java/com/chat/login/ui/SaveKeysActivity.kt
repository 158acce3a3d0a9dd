/*
 * An activity that creates a Nostr key pair, shows its npub and nsec through SaveKeysScreen, and
 * on confirmation logs in with that pair and sets the nickname passed in the intent. It acts as
 * its own LoginContract.LoginView. login starts loginnostr, then loginResult saves the account and
 * calls updateName, and that call's success runs the login_menus actions and finishes the activity
 * together with those below it of the same affinity. The key pair is kept across configuration
 * changes through the retained non-configuration instance, so the keys on screen stay the same
 * while the user saves them. An error from either request clears isLoading and shows a toast.
 */
package com.chat.login.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.alibaba.fastjson.JSONObject
import com.chat.base.act.WKWebViewActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.LoginMenu
import com.chat.base.entity.UserInfoEntity
import com.chat.base.net.IRequestResultListener
import com.chat.base.nostr.NostrKeyPair
import com.chat.base.nostr.Utils
import com.chat.base.ui.Theme
import com.chat.base.utils.AccountManager
import com.chat.base.utils.WKToastUtils
import com.chat.login.compose.LoginTheme
import com.chat.login.compose.SaveKeysScreen
import com.chat.login.entity.CountryCodeEntity
import com.chat.login.service.LoginContract
import com.chat.login.service.LoginPresenter
import java.util.UUID

/**
 * 保存密钥页：为新身份生成 Nostr 密钥对并展示，确认保存后用新私钥登录并设置昵称。
 */
class SaveKeysActivity : AppCompatActivity(), LoginContract.LoginView {

    private var isLoading by mutableStateOf(false)
    private lateinit var keyPair: NostrKeyPair
    private lateinit var nickName: String
    private lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A missing extra gives an empty nickname, which is still passed to updateName after the
        // login.
        nickName = intent.getStringExtra("nickName").orEmpty()
        @Suppress("DEPRECATION")
        keyPair = lastCustomNonConfigurationInstance as? NostrKeyPair ?: Utils.generateKeyPair()
        loginPresenter = LoginPresenter(this)
        setContent {
            LoginTheme(isDarkTheme = Theme.isDark()) {
                SaveKeysScreen(
                    publicKey = keyPair.npub,
                    privateKey = keyPair.nsec,
                    isLoading = isLoading,
                    onBack = { finish() },
                    onCopyPublicKey = { copy(keyPair.npub) },
                    onCopyPrivateKey = { copy(keyPair.nsec) },
                    onSavedGoLogin = { login() },
                    onUserAgreement = { openWeb("user_agreement.html") },
                    onPrivacyPolicy = { openWeb("privacy_policy.html") }
                )
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance(): Any? = keyPair

    private fun copy(text: String) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Both keys use the same clip label; the copied text is the npub or nsec string shown on
        // screen.
        cm.setPrimaryClip(ClipData.newPlainText("key", text))
    }

    private fun openWeb(path: String) {
        // The page path is appended to WKApiConfig.baseWebUrl, for example baseWebUrl +
        // "privacy_policy.html".
        startActivity(Intent(this, WKWebViewActivity::class.java).putExtra("url", WKApiConfig.baseWebUrl + path))
    }

    private fun login() {
        // Set before the request so the screen shows the loading state at once; only hideLoading
        // clears it, through showError or setLoginFail.
        isLoading = true
        // A fresh random UUID string is sent as sign_time and is also the value given to
        // Utils.encrypt with the private key hex and SERVER_PUBLIC_KEY.
        val signtime = UUID.randomUUID().toString()
        val enc = Utils.encrypt(keyPair.privateKeyHex, Utils.SERVER_PUBLIC_KEY, signtime)
        // The public key is sent as hex rather than npub, and flag is empty.
        loginPresenter.loginnostr(keyPair.publicKeyHex, signtime, enc, "")
    }

    override fun loginResult(userInfoEntity: UserInfoEntity) {
        // The keys are stored locally only after the server accepts the login and before the name
        // request, so a failed name update still leaves the account saved.
        AccountManager(this).saveAccount(keyPair.nsec, keyPair.npub)
        // Runs after LoginPresenter has already saved the returned user info.
        loginPresenter.updateName(nickName, object : IRequestResultListener<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                @Suppress("UNCHECKED_CAST")
                for (menu in EndpointManager.getInstance().invokes("login_menus", null) as List<LoginMenu>) {
                    menu.iMenuClick?.onClick()
                }
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, after the menu actions have started their screens.
                finishAffinity()
            }

            override fun onFail(code: Int, msg: String?) {
                // A failed name update only clears the loading flag and shows the message; the
                // login and the saved account remain.
                showError(msg.orEmpty())
            }
        })
    }

    /**
     * Callbacks that LoginPresenter does not call in this flow are left empty, and the two widget
     * getters return null.
     */
    override fun setCountryCode(list: List<CountryCodeEntity>) {}
    override fun setRegisterCodeSuccess(code: Int, msg: String, exist: Int) {}
    /**
     * A login failure would only end the loading state, with no message.
     */
    override fun setLoginFail(code: Int, uid: String, phone: String) { hideLoading() }
    override fun setSendCodeResult(code: Int, msg: String) {}
    override fun setResetPwdResult(code: Int, msg: String) {}
    override fun getVerificationCodeBtn(): Button? = null
    override fun getNameEt(): EditText? = null
    override fun getContext(): Context = this
    override fun showError(msg: String) {
        hideLoading()
        WKToastUtils.getInstance().showToast(msg)
    }

    /**
     * isLoading is Compose state, so SaveKeysScreen is recomposed with the new value.
     */
    override fun hideLoading() {
        isLoading = false
    }
}
