/*
 * Drives the EVM wallet's Compose screens under Robolectric against the StandIns.evm ledger, then
 * checks balances, nonces and toasts. setUp clears the wallet stores' static state and records the
 * windows already present, so lookups see only this test's windows. nodes lays out and walks the
 * semantics tree of every shown Compose root. find, click and type build on nodes and pick the
 * last match, which lies in the topmost window. Each job imports a key through openWalletWith,
 * then taps through send, history, token detail or add-token flows.
 */
package com.chat.uikit.evmwallet

import android.app.Activity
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
import com.chat.base.evmwallet.crypto.EVMKeyHelper
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.scan.WKScanActivity
import com.chat.uikit.evmwallet.activity.EVMWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.math.BigInteger
import java.time.LocalDate
import java.time.ZoneOffset

/** EVM wallet jobs: send native and ERC-20, history and tx detail, token detail, custom tokens. */
@RunWith(RobolectricTestRunner::class)
class EVMSendJobsTest {

    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The getter asks StandIns for the ledger on each use, so it is the one created by this test's
     * StandIns.start().
     */
    private val ledger get() = StandIns.evm.ledger()
    /**
     * One gwei is 10^9 wei, and all fee figures below are built from it.
     */
    private val gwei = BigInteger.valueOf(1_000_000_000L)

    @Before
    fun setUp() {
        StandIns.start()
        // The stores are process singletons; a new install starts with none of the last test's state.
        for (store in listOf("com.chat.base.evmwallet.store.EVMWalletPasswordStore", "com.chat.base.evmwallet.crypto.EVMKeyHelper")) {
            // The static field named "prefs" is set to null through reflection. If a class has no
            // such field, getDeclaredField throws and setUp fails.
            Class.forName(store).getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        }
        for (store in listOf(EVMCustomNetworkStore::class.java, EVMCustomTokenStore::class.java)) {
            // The static "initialized" flag is reset to false in each custom store.
            store.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        }
        // EVMWalletStore is reloaded after the resets, so it starts from the new test's storage.
        EVMWalletStore.reload(ctx)
        // The ETH price is 2000 for this test.
        ledger.setPrice("ETH", 2000.0)
        // Windows that exist now belong to earlier tests and are ignored by roots.
        staleWindows = windows().toSet()
    }

    // ── a user on the wallet ──

    private fun newKey(): Pair<String, String> = EVMKeyHelper.generateKeyPair().let { it["privateKeyHex"]!! to it["evmAddress"]!! }

    /** The launcher runs first (the cold-start gate), then the wallet; the key is imported on [network]. */
    private fun openWalletWith(privateKeyHex: String, network: String = "Ethereum"): Activity {
        // The launcher activity runs before the wallet, as the doc comment above requires.
        StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        val activity = StandIns.launch(Intent(ctx, EVMWalletActivity::class.java))
        waitFor("Import wallet")
        click("Import wallet")
        click(network)
        waitFor("Private key")
        // Field 0 of the topmost window is the private key input.
        type(0, privateKeyHex)
        click("Confirm")
        waitFor("My assets")
        return activity
    }

    /**
     * The ether text is moved 18 decimal places, so "0.5" becomes 500000000000000000 wei.
     * toBigIntegerExact throws on more than 18 decimals.
     */
    private fun wei(eth: String) = BigDecimal(eth).movePointRight(18).toBigIntegerExact()

    /**
     * The first payment has no PIN yet, so one is set by typing "123456" into both fields.
     */
    private fun authWithNewPin() {
        click("Use wallet PIN")
        waitFor("Set wallet PIN")
        type(0, "123456")
        type(1, "123456")
        click("Continue")
    }

    private fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    // ── Compose across the activity's window and its sheets and dialogs ──

    /** Windows left by earlier tests in this sandbox. */
    private var staleWindows: Set<View> = emptySet()

    private fun windows(): List<View> = StandIns.windows()

    /**
     * Only shown windows not in staleWindows are searched, and only their Compose roots.
     */
    private fun roots(): List<ViewRootForTest> =
        windows().filter { it.isShown && it !in staleWindows }.flatMap { StandIns.views(it) }.filterIsInstance<ViewRootForTest>()

    /**
     * Each window is listed as class, shown flag, stale flag and Compose root count. This text is
     * added to click's failure message.
     */
    private fun debugViews(): String = windows().joinToString { v ->
        "${v.javaClass.simpleName}:${v.isShown}:${v in staleWindows}:${StandIns.views(v).count { it is ViewRootForTest }}"
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    /** Lays the windows out first, as Compose's test rule does (nothing draws them under Robolectric). */
    private fun nodes(): List<SemanticsNode> {
        // Each root is laid out first, so the semantics tree reflects the latest recomposition.
        roots().forEach { it.measureAndLayoutForTest() }
        val out = mutableListOf<SemanticsNode>()
        // A depth-first preorder walk lists later windows' nodes after earlier ones. Because of
        // this, "last" means topmost.
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * A node's texts are its Text entries followed by its editable text, if it has one.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** Lets a frame pass, so Compose recomposes after a click or typing. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    /**
     * waitFor matches a substring of any text. A timeout becomes an AssertionError listing every
     * shown text, and any other IllegalStateException is rethrown.
     */
    private fun waitFor(text: String, timeoutMs: Long = 10_000) = try {
        StandIns.waitUntil(timeoutMs) { texts().any { it.contains(text) } }
    } catch (e: IllegalStateException) {
        if (e.message?.startsWith("condition not met") != true) throw e
        throw AssertionError("no \"$text\" in ${texts()}")
    }

    private fun clickable(node: SemanticsNode): SemanticsNode {
        var n = node
        // The walk climbs to the nearest ancestor with an OnClick action and raises an error if it
        // reaches the root without one.
        while (n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent ?: error("not clickable: ${node.texts()}")
        return n
    }

    /** Clicks the last node (topmost window) showing [text] or described by it; or the [first]. */
    private fun click(text: String, first: Boolean = false) {
        try {
            // A timeout here is swallowed so that the error below can report the texts and
            // windows.
            StandIns.waitUntil(5_000) { find(text) != null }
        } catch (e: IllegalStateException) {
            if (e.message?.startsWith("condition not met") != true) throw e
        }
        val node = (if (first) find(text, true) else find(text)) ?: error("no \"$text\": ${texts()} " + debugViews())
        // The click action is invoked directly, without touch events, and then a frame is let
        // pass.
        clickable(node).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The last node showing [text] or described by it, one that can be clicked where there is one. */
    private fun find(text: String, first: Boolean = false): SemanticsNode? {
        // Unlike waitFor, this needs an exact text or content-description entry.
        val shown = nodes().filter {
            it.texts().contains(text) || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
        }.let { if (first) it.reversed() else it }
        // The last match that has a clickable ancestor is preferred, with the last match of any
        // kind as a fallback. With first, the list is reversed, so the earliest match is picked.
        return shown.lastOrNull { runCatching { clickable(it) }.isSuccess } ?: shown.lastOrNull()
    }

    /** Types into the [index]-th text field of the topmost window that has one. */
    private fun type(index: Int, value: String) {
        // Windows are searched topmost first, and the first one with any SetText field is used. If
        // none has one, first throws.
        val fields = roots().reversed().map { root ->
            val out = mutableListOf<SemanticsNode>()
            fun walk(n: SemanticsNode) { if (n.config.getOrNull(SemanticsActions.SetText) != null) out.add(n); n.children.forEach { walk(it) } }
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
            out
        }.first { it.isNotEmpty() }
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    // ── jobs ──

    @Test
    fun sendNativeCoinWithChosenFeeIsConfirmedAndMovesBothBalances() {
        val (key, me) = newKey()
        val other = newKey().second
        ledger.fund(1, me, BigDecimal("2"))
        val activity = openWalletWith(key)

        click("Send")
        waitFor("Recipient address")
        waitFor("Standard")
        // "0x1234" is too short to be an address, so the send is refused.
        type(0, "0x1234")
        type(1, "0.5")
        click("Send")
        waitFor("Enter a valid address")

        // The QR scan fills the recipient.
        click("Scan QR code")
        // The scan must be started for a result and must ask for the raw text.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WKScanActivity::class.java.name, scan.intent.component!!.className)
        assertTrue(scan.intent.getBooleanExtra("return_raw_result", false))
        // The scanner's reply is simulated, with the other address as "scan_result".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("scan_result", other))
        waitFor(other)
        // 2.5 ETH is more than the 2 ETH funded.
        type(1, "2.5")
        click("Send")
        waitFor("The amount is more than the balance")

        type(1, "0.5")
        click("Network fee")
        click("Fast")
        waitFor("Fast ·")
        click("Send")
        authWithNewPin()
        StandIns.waitUntil { latestToast() == "Transfer confirmed" }

        // Fast tier: tip 4 gwei at a 20 gwei base fee; 21000 gas.
        val fee = gwei.multiply(BigInteger.valueOf(24)).multiply(BigInteger.valueOf(21_000))
        // The fee is 24 gwei × 21000 = 504000 gwei, or 0.000504 ETH. That leaves 2 − 0.5 −
        // 0.000504 = 1.499496 ETH, the figure the home screen must show.
        assertEquals(wei("0.5"), ledger.balance(1, other))
        assertEquals(wei("1.5").subtract(fee), ledger.balance(1, me))
        // One confirmed transaction moves the sender's nonce from 0 to 1.
        assertEquals(1L, ledger.nonce(1, me))
        // Back on the home, reloaded from the node.
        waitFor("1.499496")
    }

    @Test
    fun sendErc20TokenMovesTokenBalances() {
        val (key, me) = newKey()
        val other = newKey().second
        // The contract address is 40 hex digits made from one repeated byte pair.
        val usdt = "0x" + "a1".repeat(20)
        // USDT has 6 decimals, so 1 USDT is 1000000 base units.
        ledger.addToken(1, usdt, "USDT", "Tether USD", 6)
        ledger.fund(1, me, BigDecimal("1"))
        ledger.fundToken(1, usdt, me, BigDecimal("100"))
        openWalletWith(key)
        waitFor("USDT")

        click("Send")
        waitFor("Standard")
        // Tapping the current asset, ETH, opens the token picker.
        click("ETH")
        click("USDT")
        waitFor("100 USDT")
        type(0, other)
        type(1, "40")
        click("Send")
        authWithNewPin()
        StandIns.waitUntil { latestToast() == "Transfer confirmed" }

        // 40 USDT at 6 decimals is 40000000 base units, which leaves 60000000 with the sender.
        assertEquals(BigInteger.valueOf(40_000_000), ledger.tokenBalance(1, usdt, other))
        assertEquals(BigInteger.valueOf(60_000_000), ledger.tokenBalance(1, usdt, me))
        // The fee is paid in ETH: 52000 gas at the standard 22 gwei.
        assertEquals(wei("1").subtract(gwei.multiply(BigInteger.valueOf(22L * 52_000))), ledger.balance(1, me))
        StandIns.waitUntil { texts().contains("60") }
    }

    @Test
    fun historyListsSentAndReceivedWithTokenAndDateFiltersAndTxDetail() {
        val (key, me) = newKey()
        val other = newKey().second
        val usdc = "0x" + "b2".repeat(20)
        ledger.addToken(1, usdc, "USDC", "USD Coin", 6)
        ledger.fund(1, me, BigDecimal("3"))
        ledger.fundToken(1, usdc, me, BigDecimal("50"))
        // Two sends the node applied from this wallet.
        val nativeOut = ledger.apply(1, me, other, null, wei("1"), BigInteger.valueOf(21_000), gwei.multiply(BigInteger.valueOf(22)))
        // 5 USDC at 6 decimals is 5000000 base units.
        ledger.apply(1, me, other, ledger.token(1, usdc), BigInteger.valueOf(5_000_000), BigInteger.valueOf(52_000), gwei.multiply(BigInteger.valueOf(22)))
        openWalletWith(key)

        click("History")
        // History shows signed amounts with six decimals.
        waitFor("-1.000000 ETH")
        assertTrue(texts().contains("-5.000000 USDC"))
        // The funding of the wallet shows as received transfers.
        assertTrue(texts().contains("+3.000000 ETH"))
        assertTrue(texts().contains("+50.000000 USDC"))

        click("Sent")
        assertTrue(texts().containsAll(listOf("-1.000000 ETH", "-5.000000 USDC")))
        assertFalse(texts().any { it.startsWith("+") })
        click("Received")
        assertTrue(texts().containsAll(listOf("+3.000000 ETH", "+50.000000 USDC")))
        assertFalse(texts().any { it.startsWith("-") })

        click("All")
        click("USDC")
        assertTrue(texts().containsAll(listOf("-5.000000 USDC", "+50.000000 USDC")))
        // With the USDC filter on, no signed ETH amount is left.
        assertFalse(texts().any { it.endsWith(" ETH") && (it.startsWith("+") || it.startsWith("-")) })
        click("All tokens")

        // Date range: two days other than today hide everything; today alone shows it all again.
        val today = LocalDate.now(ZoneOffset.UTC).dayOfMonth
        // Days 1 and 2 are used unless today is one of them, in which case days 27 and 28 are
        // used. For example, on the 15th the range 1–2 excludes today.
        val (d1, d2) = if (today > 2) 1 to 2 else 27 to 28
        pickDates(d1.toString(), d2.toString())
        waitFor("No transactions")
        pickDates(today.toString(), today.toString())
        waitFor("-1.000000 ETH")
        // Four signed rows appear: two sends and two fundings.
        assertEquals(4, texts().count { it.matches(Regex("[+-][0-9.]+ [A-Z]+")) })

        click("-1.000000 ETH")
        waitFor("Transaction")
        waitFor("Confirmed")
        // The native send's fee is 22 gwei × 21000 = 462000 gwei, shown as 0.000462 ETH.
        waitFor("0.000462 ETH")
        assertTrue(texts().contains(nativeOut.hash))
        assertTrue(texts().contains(me))
        assertTrue(texts().contains(other))
    }

    private fun pickDates(first: String, second: String) {
        click("Dates")
        // dayNode needs a space before the day number, so "1" does not match a label ending "21,
        // 2026". The last clickable match is taken.
        dayNode(first).let { clickable(it).config[SemanticsActions.OnClick].action!!.invoke(); idle() }
        dayNode(second).let { clickable(it).config[SemanticsActions.OnClick].action!!.invoke(); idle() }
        click("Confirm")
    }

    /** A day of the shown month: its text reads "Tuesday, December 1, 2026". */
    private fun dayNode(day: String): SemanticsNode =
        nodes().last { node -> node.texts().any { it.matches(Regex(".* $day, \\d{4}")) } && runCatching { clickable(node) }.isSuccess }

    @Test
    fun tokenDetailShowsBalanceAndItsTransfers() {
        val (key, me) = newKey()
        val dai = "0x" + "c3".repeat(20)
        ledger.addToken(1, dai, "DAI", "Dai Stablecoin", 18)
        ledger.fund(1, me, BigDecimal("1"))
        ledger.fundToken(1, dai, me, BigDecimal("12.5"))
        ledger.setPrice("DAI", 1.0)
        openWalletWith(key)
        waitFor("DAI")

        click("DAI")
        // The balance and the token's own transfer are shown, but not the ETH funding.
        waitFor("12.5 DAI")
        waitFor("+12.500000 DAI")
        assertFalse(texts().contains("+1.000000 ETH"))
        // "All records" still lists only this token's transfers.
        click("All records")
        waitFor("+12.500000 DAI")
        assertFalse(texts().contains("+1.000000 ETH"))
    }

    @Test
    fun customTokenIsFilledFromTheNodeRefusedWhenBadOrDuplicateAndShownOnHome() {
        val (key, me) = newKey()
        val wbtc = "0x" + "d4".repeat(20)
        ledger.addToken(1, wbtc, "WBTC", "Wrapped BTC", 8)
        ledger.fund(1, me, BigDecimal("1"))
        openWalletWith(key)

        click("Add token")
        waitFor("Contract address")
        // "0x12345" is not a valid contract address, so the form refuses it.
        type(0, "0x12345")
        click("Add token")
        waitFor("Invalid contract address")

        type(0, wbtc)
        // A valid contract address fills the name, symbol and decimals from the node.
        waitFor("Wrapped BTC")
        assertTrue(texts().contains("WBTC"))
        assertTrue(texts().contains("8"))
        click("Add token")
        waitFor("WBTC")
        waitFor("My assets")
        StandIns.waitUntil { texts().contains("Wrapped BTC") }

        click("Add token")
        waitFor("Contract address")
        type(0, wbtc)
        waitFor("Wrapped BTC")
        click("Add token")
        // Adding the same contract twice is refused with a toast.
        StandIns.waitUntil { latestToast() == "This token has already been added" }
        click("Back")

        // The token received later shows its balance on the home list (picking the network reloads it).
        ledger.fundToken(1, wbtc, me, BigDecimal("0.25"))
        waitFor("My assets")
        // With first, the earliest "Ethereum" node is taken, the home screen's network selector.
        click("Ethereum", first = true)
        waitFor("Select network")
        click("Ethereum")
        waitFor("0.25")
    }

    // ── rules the jobs rest on ──

    @Test
    fun legacyNetworkSendsMaxBalanceLessTheFeeAndNodeRefusalShowsError() {
        val (key, me) = newKey()
        val other = newKey().second
        // Chain 56 is the BNB Smart Chain that the key is imported on below.
        ledger.fund(56, me, BigDecimal("0.01"))
        openWalletWith(key, "BNB Smart Chain")
        waitFor("0.01")

        click("Send")
        waitFor("Standard")
        type(0, other)
        // Within the balance, but not with the fee on top: the node refuses and nothing moves.
        type(1, "0.01")
        click("Send")
        authWithNewPin()
        StandIns.waitUntil { latestToast() == "insufficient funds for gas * price + value" }
        // The refused send leaves the balance and the nonce unchanged.
        assertEquals(wei("0.01"), ledger.balance(56, me))
        assertEquals(0L, ledger.nonce(56, me))

        // Max fills the balance less the fee.
        click("Max")
        click("Send")
        // A PIN now exists, so this time it is only entered, not set.
        click("Use wallet PIN")
        waitFor("Enter wallet PIN")
        type(0, "123456")
        click("Continue")
        StandIns.waitUntil { latestToast() == "Transfer confirmed" }
        // Legacy (EIP-155) at the standard 22 gwei: the whole balance less the fee arrives.
        assertEquals(BigInteger.ZERO, ledger.balance(56, me))
        // The fee is 22 gwei × 21000 = 462000 gwei, so 0.01 − 0.000462 = 0.009538 arrives and the
        // sender keeps nothing.
        assertEquals(wei("0.01").subtract(gwei.multiply(BigInteger.valueOf(22L * 21_000))), ledger.balance(56, other))
    }
}
