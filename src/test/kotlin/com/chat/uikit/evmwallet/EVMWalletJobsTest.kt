package com.chat.uikit.evmwallet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.belrerel.chat.StandIns
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.evmwallet.activity.EVMWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class EVMWalletJobsTest {

    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        StandIns.start()
        // The stores are process singletons; a new install starts with none of the last test's state.
        for (store in listOf("com.chat.base.evmwallet.store.EVMWalletPasswordStore", "com.chat.base.evmwallet.crypto.EVMKeyHelper")) {
            Class.forName(store).getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        }
        EVMCustomNetworkStore::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        EVMWalletStore.reload(ctx)
    }

    /** The launcher runs first (the cold-start gate), then the wallet tab's EVM button opens the wallet. */
    private fun openWallet(): Activity {
        StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        return StandIns.launch(Intent(ctx, EVMWalletActivity::class.java))
    }

    // ── Compose across the activity's window and its sheets and dialogs ──

    private fun roots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
        return views.filter { it.isShown }.flatMap { StandIns.views(it) }.filterIsInstance<ViewRootForTest>()
    }

    private fun debugViews(): String {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
        return views.joinToString { it.javaClass.simpleName + ":" + it.isShown + ":" + StandIns.views(it).count { v -> v is ViewRootForTest } + ":" + it.width + "x" + it.height } + " nodes=" + nodes().size + " " + roots().map { r -> (r as View).let { v -> "${v.width}x${v.height}" } + r.semanticsOwner.unmergedRootSemanticsNode.children.size }
    }

    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        roots().forEach { if (it.hasPendingMeasureOrLayout) it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun texts(): List<String> = nodes().flatMap { it.texts() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(text: String, timeoutMs: Long = 10_000) = try {
        StandIns.waitUntil(timeoutMs) { texts().any { it.contains(text) } }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$text\" not shown: ${texts()} ${debugViews()}", e)
    }

    private fun clickable(node: SemanticsNode): SemanticsNode {
        var n = node
        while (n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent ?: error("not clickable: ${node.texts()}")
        return n
    }

    /** All nodes of each window, topmost window first. */
    private fun nodesByWindow(): List<List<SemanticsNode>> = roots().reversed().map { root ->
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        out
    }

    private fun find(text: String): SemanticsNode? = nodesByWindow().firstNotNullOfOrNull { window ->
        window.firstOrNull {
            it.texts().contains(text) || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
        }
    }

    /** Clicks the first node showing [text] (or described by it) in the topmost window that has one. */
    private fun click(text: String) {
        runCatching { waitFor(text, 5_000) }
        val node = find(text) ?: error("no \"$text\": ${texts()}")
        clickable(node).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun isEnabled(text: String): Boolean =
        clickable(find(text)!!).config.getOrNull(SemanticsProperties.Disabled) == null

    /** Types into the [index]-th text field of the topmost window that has one. */
    private fun type(index: Int, value: String) {
        val fields = roots().reversed().map { root ->
            val out = mutableListOf<SemanticsNode>()
            fun walk(n: SemanticsNode) { if (n.config.getOrNull(SemanticsActions.SetText) != null) out.add(n); n.children.forEach { walk(it) } }
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
            out
        }.first { it.isNotEmpty() }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    private fun createWalletWithPin(pin: String) {
        click("Create wallet")
        click("Ethereum")
        click("Use wallet PIN")
        waitFor("Set wallet PIN")
        type(0, pin)
        type(1, pin)
        click("Continue")
    }

    @Test
    fun firstOpenCreatesWalletAfterPinAndShowsNativeBalance() {
        val activity = openWallet()
        assertTrue(activity is androidx.fragment.app.FragmentActivity)
        waitFor("Create wallet")
        assertTrue(texts().contains("Import wallet"))

        click("Create wallet")
        click("Ethereum")
        click("Use wallet PIN")
        waitFor("Set wallet PIN")
        type(0, "123456")
        type(1, "654321")
        click("Continue")
        waitFor("The two PINs do not match")
        assertTrue(EVMWalletStore.wallets.isEmpty())

        type(1, "123456")
        click("Continue")
        waitFor("My assets")
        val wallet = EVMWalletStore.activeWallet!!
        assertTrue(wallet.evmAddress.matches(Regex("0x[0-9a-f]{40}")))
        waitFor(wallet.shortAddress())
        StandIns.waitUntil { texts().contains("ETH") && texts().contains("0") }

        // The balance comes from the node: fund it, then pick the network again to reload.
        StandIns.evm.ledger().fund(1, wallet.evmAddress, BigDecimal("1.5"))
        StandIns.evm.ledger().setPrice("ETH", 2000.0)
        click("Ethereum")
        waitFor("Select network")
        click("Ethereum")
        waitFor("1.5")
        waitFor("$3000.00")
    }
}
