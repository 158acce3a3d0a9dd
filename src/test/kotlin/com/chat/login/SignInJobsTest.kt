package com.chat.login

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.belrerel.chat.MainActivity
import com.belrerel.chat.StandIns
import com.chat.base.act.WKWebViewActivity
import com.chat.base.config.WKConfig
import com.chat.login.ui.CreateAccountActivity
import com.chat.login.ui.NewLoginActivity
import com.chat.login.ui.WelcomeActivity
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import com.chat.base.utils.AccountManager
import com.chat.login.ui.PerfectUserInfoActivity
import com.chat.login.ui.SaveKeysActivity
import com.chat.uikit.TabActivity
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    /**
     * Every test uses StandIns.backend and the StandIns helpers, so StandIns.start() runs before
     * each one.
     */
    @Before
    fun setUp() = StandIns.start()

    /**
     * This is the same intent a home screen uses. The !! makes the test fail at once if the
     * package declares no launcher activity.
     */
    private fun launcher(): Intent {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        return ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
    }

    @Test
    fun welcomeOpensLoginCreateAndLegalPages() {
        val main = StandIns.launch(launcher())
        assertTrue(main is MainActivity)
        val welcome = StandIns.follow(main)
        assertTrue(welcome is WelcomeActivity)
        assertTrue(StandIns.texts(welcome).contains("Log in with private key"))

        StandIns.click(welcome, "Log in with private key")
        // nextStartedActivity takes the intent off Robolectric's queue, so each click is matched
        // only against the activity it started.
        assertEquals(NewLoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        StandIns.click(welcome, "Create a new identity")
        assertEquals(CreateAccountActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        StandIns.click(welcome, "Privacy Policy")
        val web = shadowOf(welcome).nextStartedActivity
        assertEquals(WKWebViewActivity::class.java.name, web.component!!.className)
        // The legal page URL is the backend's webUrl with "privacy_policy.html" appended, and it
        // is passed to the web view as the "url" extra.
        assertEquals(StandIns.backend.webUrl() + "privacy_policy.html", web.getStringExtra("url"))
        // Opening these pages signs nobody in: the token is still empty.
        assertTrue(WKConfig.getInstance().token.isEmpty())
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so the StandIns.follow call after the wait
     * still finds it.
     */
    private fun startedClass(activity: android.app.Activity) = shadowOf(activity).peekNextStartedActivity()?.component?.className

    @Test
    fun createIdentityRefusesBlankNameThenSignsInWithNewKeys() {
        val welcome = StandIns.follow(StandIns.launch(launcher()))
        StandIns.click(welcome, "Create a new identity")
        val create = StandIns.follow(welcome)
        // A name made only of spaces counts as blank and is refused with a toast.
        StandIns.type(create, "   ")
        StandIns.click(create, "Create")
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast())
        StandIns.type(create, "Ann")
        StandIns.click(create, "Create")
        // SaveKeysActivity is built from the started intent with Robolectric, so the test can
        // recreate it as a configuration change would.
        val keys = Robolectric.buildActivity(SaveKeysActivity::class.java, shadowOf(create).nextStartedActivity).setup()
        val texts = StandIns.texts(keys.get())
        // The public key is shown in its "npub1" form and the private key in its "nsec1" form, the
        // bech32 key encodings used by Nostr.
        val npub = texts.first { it.startsWith("npub1") }
        assertTrue(texts.any { it.startsWith("nsec1") })
        // Turning the phone keeps the keys the user was shown and saved.
        val save = keys.recreate().get()
        assertEquals(texts, StandIns.texts(save))

        StandIns.click(save, "I have saved them")
        // Saving signs in through the backend, so the test polls until TabActivity has been
        // started.
        StandIns.waitUntil { startedClass(save) == TabActivity::class.java.name }
        val user = StandIns.backend.state().user(WKConfig.getInstance().uid)
        assertEquals("Ann", user.name)
        // The backend keeps the hex form of the public key that was shown to the user as npub.
        assertEquals(Utils.convertNpubToHex(npub), user.pubKey)
        val tab = StandIns.follow(save)
        StandIns.tap(tab, "Me")
        assertTrue(StandIns.texts(tab).contains("Ann"))
    }

    @Test
    fun keyLoginRefusesBadKeysAndAsksNewUserForName() {
        val welcome = StandIns.follow(StandIns.launch(launcher()))
        StandIns.click(welcome, "Log in with private key")
        val login = StandIns.follow(welcome)
        StandIns.click(login, "Log in")
        assertEquals("Please enter your private key", ShadowToast.getTextOfLatestToast())
        StandIns.type(login, "nsec1notakey")
        StandIns.click(login, "Log in")
        assertEquals("This private key is not valid", ShadowToast.getTextOfLatestToast())
        assertTrue(WKConfig.getInstance().token.isEmpty())

        // A freshly generated key has no name on the backend, so logging in with it goes to
        // PerfectUserInfoActivity.
        val keys = Utils.generateKeyPair()
        StandIns.type(login, keys.nsec)
        StandIns.click(login, "Log in")
        StandIns.waitUntil { startedClass(login) != null }
        // The private key is stored exactly as the nsec text that was typed.
        assertEquals(keys.nsec, AccountManager(login).priKey)
        val perfect = StandIns.follow(login)
        assertTrue(perfect is PerfectUserInfoActivity)
        StandIns.type(perfect, "Bob")
        StandIns.click(perfect, "Save")
        StandIns.waitUntil { startedClass(perfect) == TabActivity::class.java.name }
        assertEquals("Bob", StandIns.backend.state().user(WKConfig.getInstance().uid).name)
    }

    @Test
    fun savedTokenOpensTabsWithTheUsersName() {
        // Logging in directly on the backend state and saving the uid and token in WKConfig stands
        // for an earlier session, so the launcher skips the welcome page.
        val user = StandIns.backend.state().login(Utils.generateKeyPair().publicKeyHex)
        StandIns.backend.state().setName(user.uid, "Carol")
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = user.uid; token = user.token; name = "Carol" })
        val tab = StandIns.follow(StandIns.launch(launcher()))
        assertTrue(tab is TabActivity)
        StandIns.tap(tab, "Me")
        val texts = StandIns.texts(tab)
        assertTrue(texts.contains("Carol"))
        assertTrue(texts.contains(user.uid))
        // The "copy" control puts the account uid on the clipboard and confirms it with a toast.
        StandIns.click(tab, "copy")
        assertEquals("Account copied", ShadowToast.getTextOfLatestToast())
        val clipboard = tab.getSystemService(android.content.ClipboardManager::class.java)!!
        assertEquals(user.uid, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
