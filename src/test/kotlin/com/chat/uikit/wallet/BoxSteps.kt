package com.chat.uikit.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.belrerel.chat.StandIns
import com.belrerel.stub.server.State
import com.chat.base.config.WKConfig
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import org.robolectric.Shadows.shadowOf

/** Steps the blind-box and fragment tests take as a user. */
object BoxSteps {
    const val PIN = "246810"
    val state: State get() = StandIns.backend.state()
    val app: Context get() = ApplicationProvider.getApplicationContext()

    /** A user on the backend with a name and a chat password. */
    fun newUser(name: String): State.User {
        val user = state.login(Utils.generateKeyPair().publicKeyHex)
        state.setName(user.uid, name)
        state.setChatPassword(user.uid, PIN)
        return user
    }

    /** Signs [user] in on this device, as a saved login does. */
    fun signIn(user: State.User) {
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = user.uid; token = user.token; name = user.name })
    }

    /** From the launcher to the main tabs, the me tab, and the lab entry [label]: the page it opens. */
    fun openLab(label: String): Activity {
        val tab = StandIns.follow(StandIns.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        tapView(tab, "Me")
        StandIns.click(tab, label)
        return StandIns.follow(tab)
    }

    /** Taps the native view showing [text] (or its nearest clickable parent). */
    fun tapView(activity: Activity, text: String) {
        var v: View = StandIns.views(activity.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the [index]th Compose text field of the page. */
    fun fill(activity: Activity, index: Int, text: String) {
        val fields = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            if (n.config.contains(SemanticsActions.SetText)) fields.add(n)
            n.children.forEach { walk(it) }
        }
        StandIns.views(activity.window.decorView).filterIsInstance<ViewRootForTest>().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs what the main looper still holds. Robolectric drops it after the test, and Compose's UI dispatcher,
     * which outlives the test, would then wait forever for a dispatch it already posted: no later effect would run.
     */
    fun drain() = shadowOf(Looper.getMainLooper()).idle()

    fun shows(activity: Activity, text: String) = StandIns.texts(activity).contains(text)

    fun waitFor(activity: Activity, text: String) {
        try {
            StandIns.waitUntil { shows(activity, text) }
        } catch (e: IllegalStateException) {
            throw AssertionError("no \"$text\" on ${activity.javaClass.simpleName}: ${StandIns.texts(activity)}", e)
        }
    }

    fun launch(cls: Class<out Activity>): Activity = StandIns.launch(Intent(app, cls))
}
