package com.chat.uikit.square

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.belrerel.chat.StandIns
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The user's steps on whatever windows are showing (activities, dialogs, bottom sheets, menus),
 * topmost first: StandIns' steps look only at an activity's own window.
 */
object Windows {
    private fun roots(): List<View> {
        return StandIns.windows().filter { it.isShown && activity(it)?.isFinishing != true }.reversed()
    }

    /** The activity a window belongs to (a window's decor view has the window's own context, not the activity). */
    private fun activity(root: View): Activity? {
        val window = runCatching { root.javaClass.getDeclaredField("mWindow").apply { isAccessible = true }.get(root) as Window }
            .getOrNull()
        var context = window?.context ?: root.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    /** Leaves every open screen, as when the app is closed. */
    fun finishAll() {
        roots().mapNotNull { activity(it) }.distinct().forEach { it.finish() }
        idle()
    }

    /**
     * Runs the looper for a while (a shown popup polls its position every frame, so it is never idle), then
     * lays Compose out as a drawn frame would: Robolectric draws no frames, and Compose relayouts a changed
     * lazy list only when the view is drawn.
     */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        composeRoots().forEach { it.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(it, true) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Waits, as the user would, until [condition] holds (network replies arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    private fun composeRoots() =
        roots().flatMap { StandIns.views(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>()

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun nodes() = composeRoots().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun shows(node: SemanticsNode, text: String) =
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true

    fun texts(): List<String> = nodes().flatMap { n ->
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
    } + roots().flatMap { StandIns.views(it) }.filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    fun has(text: String) = texts().contains(text)


    /** Clicks the topmost node or native button that shows [text] (or its nearest clickable ancestor). */
    fun click(text: String) {
        val button = roots().flatMap { StandIns.views(it) }.filterIsInstance<Button>()
            .firstOrNull { it.isShown && it.text.toString().equals(text, ignoreCase = true) }
        if (button != null) {
            button.performClick()
            idle()
            return
        }
        var node = nodes().firstOrNull { shows(it, text) } ?: error("no \"$text\" on screen: ${texts()}")
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) {
            node = node.parent ?: error("\"$text\" is not clickable")
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the [index]th Compose text field, topmost window first. */
    fun type(text: String, index: Int = 0) {
        val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Types into the topmost native text field (a dialog's). */
    fun typeNative(text: String) {
        roots().flatMap { StandIns.views(it) }.filterIsInstance<EditText>().first().setText(text)
        idle()
    }

    /** Scrolls every vertical lazy list on screen down by a long way. */
    fun scrollDown() {
        nodes().filter {
            it.config.getOrNull(SemanticsActions.ScrollToIndex) != null &&
                it.config.getOrNull(SemanticsProperties.CollectionInfo)?.columnCount == 1
        }.forEach { node -> node.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 100_000f) }
        idle()
    }
}
