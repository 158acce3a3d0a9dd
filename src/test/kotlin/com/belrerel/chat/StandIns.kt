package com.belrerel.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.belrerel.stub.im.ImServer
import com.belrerel.stub.evm.EvmNode
import com.belrerel.stub.keystore.AndroidKeyStoreProvider
import com.belrerel.stub.server.BackendServer
import com.chat.base.config.WKApiConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Starts the stand-ins once per sandbox and points the app's settings at them, as the start does;
 * plus the few steps a test takes as a user: launch, follow, type, read the screen.
 */
object StandIns {
    val backend: BackendServer by lazy { BackendServer().start() }
    /** The IM server: a connection signs in with a uid and that user's token from the backend. */
    val im: ImServer by lazy { ImServer { uid, token -> backend.state().userByToken(token)?.uid == uid }.start() }
    val evm: EvmNode by lazy { EvmNode().start() }

    fun start() {
        WKApiConfig.baseUrl = backend.baseUrl()
        WKApiConfig.baseWebUrl = backend.webUrl()
        WKApiConfig.imAddress = im.start().address()
        WKApiConfig.evmNodeUrl = evm.url()
        AndroidKeyStoreProvider.install()
        // Compose's main-thread dispatcher outlives a test; a frame it asked for before the looper was
        // reset never comes, and it would ask for no other.
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        for (flag in listOf("scheduledFrameDispatch", "scheduledTrampolineDispatch")) {
            main.javaClass.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(main, false)
        }
    }

    /** Runs the main looper until [condition] holds (network replies arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next activity [from] started, launched in its turn. */
    fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        return launch(next)
    }

    /** The root view of every window shown (activities, dialogs, sheets, popups), oldest first. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun type(activity: Activity, text: String, index: Int = 0) {
        val field = views(activity.window.decorView).filterIsInstance<EditText>()[index]
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs Compose's pending measure and layout: on a device the next draw does it, which Robolectric never makes,
     * and lazy lists compose their items only then.
     */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun layOut(activity: Activity) =
        views(activity.window.decorView).filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }

    /** The texts shown: TextViews and the Compose semantics tree. */
    fun texts(activity: Activity): List<String> {
        layOut(activity)
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out.add(it.text) }
            node.children.forEach { walk(it) }
        }
        for (v in views(activity.window.decorView)) {
            if (!v.isShown) continue
            when (v) {
                is ViewRootForTest -> walk(v.semanticsOwner.unmergedRootSemanticsNode)
                is TextView -> if (v.text.isNotEmpty()) out.add(v.text.toString())
            }
        }
        return out
    }

    /** Clicks the shown native view with [text] (or its nearest clickable ancestor). */
    fun tap(activity: Activity, text: String) {
        var view: View = views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: error("no view \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}")
        while (!view.hasOnClickListeners()) view = view.parent as? View ?: error("\"$text\" is not clickable")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks the Compose node that shows [text] (or its nearest clickable ancestor). */
    fun click(activity: Activity, text: String) {
        fun find(node: SemanticsNode): SemanticsNode? {
            val own = node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
            if (own) return node
            return node.children.firstNotNullOfOrNull { find(it) }
        }
        layOut(activity)
        val roots = views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
        var node = roots.firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
            ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}")
        while (node.config.getOrNull(androidx.compose.ui.semantics.SemanticsActions.OnClick) == null) {
            node = node.parent ?: error("\"$text\" is not clickable")
        }
        node.config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
