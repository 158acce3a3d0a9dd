/*
 * Robolectric tests drive the EVM wallet activity's Compose screens through the semantics tree.
 * They find nodes by text or content description, press them through their OnClick action and type
 * through SetText, then check both the screen and the EVMWalletStore and EVMCustomNetworkStore
 * singletons. setUp resets those singletons by reflection and records the windows already open, so
 * that roots() only sees the windows this test opens. Every test starts with openWallet. Balances
 * and chain IDs come from StandIns.evm's ledger and RPC, so a test funds an address there before
 * expecting the amount on screen.
 */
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
import com.chat.base.nostr.Utils
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.evmwallet.activity.EVMWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EVMWalletJobsTest {

    /**
     * A getter rather than a stored value, so each use reads the application context of the test
     * that is running.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        StandIns.start()
        // The stores are process singletons; a new install starts with none of the last test's state.
        for (store in listOf("com.chat.base.evmwallet.store.EVMWalletPasswordStore", "com.chat.base.evmwallet.crypto.EVMKeyHelper")) {
            // The null receiver only works because prefs is a static field, and set(null, null)
            // clears it. If either class or field is renamed, setUp throws and every test in the
            // class fails.
            Class.forName(store).getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        }
        // Same reflection reset for the custom network store's static initialized flag.
        EVMCustomNetworkStore::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        // The reload has to come after the fields above are cleared, so the wallet list is read
        // again with this test's context.
        EVMWalletStore.reload(ctx)
        // This is captured before openWallet, so every window open at this point is ignored by
        // roots() for the rest of the test.
        staleWindows = windows().toSet()
    }

    /**
     * Left null by tests that never open the wallet, which is why tearDown uses safe calls.
     */
    private var wallet: ActivityController<EVMWalletActivity>? = null

    /** The launcher runs first (the cold-start gate), then the wallet tab's EVM button opens the wallet. */
    private fun openWallet(): Activity {
        // Only the side effects of the launcher start are needed; its result is dropped. The !!
        // throws if the package has no launcher activity.
        StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        // setup() takes the activity through create, start and resume, so its Compose content
        // exists when this returns.
        wallet = Robolectric.buildActivity(EVMWalletActivity::class.java, Intent(ctx, EVMWalletActivity::class.java)).setup()
        return wallet!!.get()
    }

    /** Compose's main dispatcher outlives the test; it must not be left with work the next test's looper drops. */
    @After
    fun tearDown() {
        // Each safe call is skipped when openWallet was never called.
        wallet?.pause()?.stop()?.destroy()
        // This advances the paused main looper's clock by 2 s, so delayed tasks due within that
        // time run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    // ── Compose across the activity's window and its sheets and dialogs ──

    /** Windows left by earlier tests in this sandbox. */
    private var staleWindows: Set<View> = emptySet()

    private fun windows(): List<View> = StandIns.windows()

    /**
     * Only shown windows that were not open at setUp are kept, then every Compose root view inside
     * them. The order follows windows(), and nodesByWindow reverses it to get the topmost window
     * first.
     */
    private fun roots(): List<ViewRootForTest> =
        windows().filter { it.isShown && it !in staleWindows }.flatMap { StandIns.views(it) }.filterIsInstance<ViewRootForTest>()

    /** Scrolls the topmost scrollable list until [text] shows. */
    private fun scrollTo(text: String) {
        // Each pass makes at most 30 scrolls of 300 px, up to 9000 px in all, and stops as soon as
        // the text is found. If the text never appears, the loop ends silently and the caller's
        // next click reports it.
        repeat(30) {
            if (find(text) != null) return
            // The first scrollable node of the topmost window is used. first{} throws
            // NoSuchElementException when no node on screen can scroll.
            val list = nodesByWindow().flatten().first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            // ScrollBy takes (x, y), so (0, 300) scrolls the list down by 300 px.
            list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f)
            // Idling lets the list compose the rows scrolled into view before the next find.
            idle()
        }
    }

    /**
     * Builds a failure dump. Each window gives class, shown flag, Compose root count and size,
     * then the total node count, then each root's size followed by its top-level child count.
     */
    private fun debugViews(): String {
        return windows().joinToString { it.javaClass.simpleName + ":" + it.isShown + ":" + StandIns.views(it).count { v -> v is ViewRootForTest } + ":" + it.width + "x" + it.height } + " nodes=" + nodes().size + " " + roots().map { r -> (r as View).let { v -> "${v.width}x${v.height}" } + r.semanticsOwner.unmergedRootSemanticsNode.children.size }
    }

    /**
     * The walk is depth-first pre-order over the unmerged trees. Any root with pending measure or
     * layout is laid out first, so the nodes reflect the latest recomposition.
     */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        roots().forEach { if (it.hasPendingMeasureOrLayout) it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * A node can carry several Text entries, and the editable text is added so that typed field
     * contents can also be matched. A node with neither gives an empty list.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun texts(): List<String> = nodes().flatMap { it.texts() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Matching here is by substring, unlike find, which needs an exact text. So waitFor("2") also
     * passes when an address or amount merely contains a 2. A timeout is turned into an
     * AssertionError that carries the current texts and the window dump.
     */
    private fun waitFor(text: String, timeoutMs: Long = 10_000) = try {
        StandIns.waitUntil(timeoutMs) { texts().any { it.contains(text) } }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$text\" not shown: ${texts()} ${debugViews()}", e)
    }

    private fun clickable(node: SemanticsNode): SemanticsNode {
        var n = node
        // Climbs from the node to the nearest ancestor with an OnClick action, for example from a
        // label to its clickable row. It errors if the root is reached first.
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
            // A node matches when any of its texts equals the given text exactly, or its content
            // description list contains it. The topmost window with a match wins, so a dialog's
            // "Confirm" is chosen over one on the page beneath it.
            it.texts().contains(text) || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
        }
    }

    /** Clicks the first node showing [text] (or described by it) in the topmost window that has one. */
    private fun click(text: String) {
        // A timeout is swallowed here on purpose, so a missing text is reported by the next line
        // with a per-window dump. This can wait up to 5 s.
        runCatching { waitFor(text, 5_000) }
        val node = find(text) ?: error("no \"$text\": ${nodesByWindow().map { w -> w.flatMap { it.texts() } }} ${debugViews()} stale=${staleWindows.size}")
        clickable(node).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * A node counts as enabled when it has no Disabled property. The !! throws if the text is not
     * on screen.
     */
    private fun isEnabled(text: String): Boolean =
        clickable(find(text)!!).config.getOrNull(SemanticsProperties.Disabled) == null

    /** Types into the [index]-th text field of the topmost window that has one. */
    private fun type(index: Int, value: String) {
        // Only nodes with a SetText action count as fields, gathered in pre-order from the topmost
        // window that has any. index counts within that window only, and first{} throws when no
        // window has a field.
        val fields = roots().reversed().map { root ->
            val out = mutableListOf<SemanticsNode>()
            fun walk(n: SemanticsNode) { if (n.config.getOrNull(SemanticsActions.SetText) != null) out.add(n); n.children.forEach { walk(it) } }
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
            out
        }.first { it.isNotEmpty() }
        // SetText replaces the whole field content, so retyping one field leaves the others as
        // they were.
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /**
     * Leaves the result unchecked; callers wait for the home or for an error themselves.
     */
    private fun createWalletWithPin(pin: String) {
        click("Create wallet")
        click("Ethereum")
        click("Use wallet PIN")
        waitFor("Set wallet PIN")
        type(0, pin)
        type(1, pin)
        click("Continue")
    }

    /** Clicks the other clickable inside the row that shows [text] (an icon button without a label). */
    private fun clickInRow(text: String) {
        // The row is the nearest clickable ancestor of the text.
        val row = clickable(find(text) ?: error("no \"$text\": ${texts()}"))
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        row.children.forEach { walk(it) }
        // The search covers only the row's descendants and not the row itself, so the first
        // clickable below it is pressed, here the unlabeled icon button.
        out.first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** From setup: import [key] on Ethereum and wait for the home. */
    private fun importKey(key: String) {
        click("Import wallet")
        click("Ethereum")
        waitFor("Enter a private key or nsec")
        type(0, key)
        click("Confirm")
        waitFor("My assets")
    }

    /** From the home: the wallet chip's sheet, "Add wallet", back at setup. */
    private fun addWallet() {
        // The home's wallet chip is labeled with the active wallet's name. The !! throws when no
        // wallet is active.
        click(EVMWalletStore.activeWallet!!.name)
        click("Add wallet")
        waitFor("Import wallet")
    }

    /**
     * Used once a PIN is already set, so the dialog asks to enter it with a single field rather
     * than to set it.
     */
    private fun enterPin(pin: String) {
        click("Use wallet PIN")
        waitFor("Enter wallet PIN")
        type(0, pin)
        click("Continue")
    }

    private fun openDetail(walletName: String) {
        click("Manage wallets")
        waitFor("Wallet management")
        click(walletName)
        waitFor("Wallet details")
    }

    @Test
    fun firstOpenCreatesWalletAfterPinAndShowsNativeBalance() {
        val activity = openWallet()
        assertTrue(activity is androidx.fragment.app.FragmentActivity)
        // With no stored wallets, the activity opens on the setup screen.
        waitFor("Create wallet")
        assertTrue(texts().contains("Import wallet"))

        click("Create wallet")
        click("Ethereum")
        click("Use wallet PIN")
        waitFor("Set wallet PIN")
        type(0, "123456")
        // The second PIN differs on purpose, to trigger the mismatch error.
        type(1, "654321")
        click("Continue")
        waitFor("The two PINs do not match")
        // A mismatch must not create a wallet.
        assertTrue(EVMWalletStore.wallets.isEmpty())

        // Only the confirm field is retyped, because the first field still holds 123456.
        type(1, "123456")
        click("Continue")
        waitFor("My assets")
        val wallet = EVMWalletStore.activeWallet!!
        // The stored address is lowercase, with 0x and 40 hex digits.
        assertTrue(wallet.evmAddress.matches(Regex("0x[0-9a-f]{40}")))
        waitFor(wallet.shortAddress())
        // Both texts must appear as whole entries: the native symbol and a zero balance for an
        // unfunded address.
        StandIns.waitUntil { texts().contains("ETH") && texts().contains("0") }

        // The balance comes from the node: fund it, then pick the network again to reload.
        StandIns.evm.ledger().fund(1, wallet.evmAddress, BigDecimal("1.5"))
        StandIns.evm.ledger().setPrice("ETH", 2000.0)
        // The first click opens the selector from the network chip; the second picks Ethereum in
        // the topmost window, the sheet.
        click("Ethereum")
        waitFor("Select network")
        click("Ethereum")
        waitFor("1.5")
        // 1.5 ETH at a price of 2000 gives 3000, shown as $3000.00.
        waitFor("$3000.00")
    }

    @Test
    fun importsHexAndNsecKeysAndRefusesBadOnes() {
        // The address is funded before the wallet opens, so the balance shows at the first load
        // after import.
        StandIns.evm.ledger().fund(1, KEY_A_ADDRESS, BigDecimal("2"))
        openWallet()
        click("Import wallet")
        click("Ethereum")
        waitFor("Enter a private key or nsec")
        // Confirm stays disabled while the key field is empty.
        assertFalse(isEnabled("Confirm"))
        type(0, "npub1qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq")
        click("Confirm")
        waitFor("An npub is a public key; enter the private key")
        type(0, "0x1234")
        click("Confirm")
        waitFor("This private key is not valid")
        type(0, "nsec1notakey")
        click("Confirm")
        waitFor("This private key is not valid")
        // None of the three rejected inputs may store a wallet.
        assertTrue(EVMWalletStore.wallets.isEmpty())

        type(0, KEY_A)
        click("Confirm")
        waitFor("My assets")
        // The constant is mixed-case, and the store keeps the address lowercase.
        assertEquals(KEY_A_ADDRESS.lowercase(), EVMWalletStore.activeWallet!!.evmAddress)
        // This is a substring wait, so any text containing a 2 satisfies it.
        waitFor("2")

        // The Nostr form of private key 1.
        addWallet()
        importKey(Utils.encodeBech32("nsec", ByteArray(32).also { it[31] = 1 }))
        assertEquals(KEY_ONE_ADDRESS.lowercase(), EVMWalletStore.activeWallet!!.evmAddress)

        addWallet()
        click("Import wallet")
        click("Ethereum")
        waitFor("Enter a private key or nsec")
        // 63 zeros and a 1 is the same 32-byte key as the nsec above, whose last byte is 1, so it
        // must be refused as a duplicate.
        type(0, "0x" + "0".repeat(63) + "1")
        click("Confirm")
        waitFor("This wallet already exists")
        // The count stays at 2: KEY_A and key 1.
        assertEquals(2, EVMWalletStore.wallets.size)
    }

    @Test
    fun switchesWalletAndNetworkAndAddsThenDeletesCustomNetwork() {
        openWallet()
        importKey(KEY_A)
        addWallet()
        importKey("0x" + "0".repeat(63) + "1")
        // The wallet imported last becomes the active one.
        assertEquals(KEY_ONE_ADDRESS.lowercase(), EVMWalletStore.activeWallet!!.evmAddress)

        click(EVMWalletStore.activeWallet!!.name)
        waitFor("Switch wallet")
        // wallets[0] is the KEY_A wallet, imported first.
        click(EVMWalletStore.wallets[0].name)
        StandIns.waitUntil { EVMWalletStore.activeIndex == 0 }
        waitFor(EVMWalletStore.wallets[0].shortAddress())

        // Chain 137 is funded, the chain the Polygon pick below reads from.
        StandIns.evm.ledger().fund(137, KEY_A_ADDRESS, BigDecimal("3"))
        click("Ethereum")
        click("Polygon")
        waitFor("MATIC")
        waitFor("3")
        // For a built-in network, selectedNetwork stores its plain name.
        assertEquals("Polygon", EVMWalletStore.activeWallet!!.selectedNetwork)

        click("Polygon")
        waitFor("Select network")
        scrollTo("Add custom network")
        click("Add custom network")
        waitFor("Custom network")
        type(0, "Test Net")
        type(1, StandIns.evm.rpcUrl(777))
        // Chain ID 778 does not match what the RPC at rpcUrl(777) reports, so saving is refused.
        type(2, "778")
        type(3, "TST")
        click("Save network")
        waitFor("The RPC node reports a different chain ID")
        // A refused save leaves no network stored.
        assertTrue(EVMCustomNetworkStore.getAllNetworks().isEmpty())
        // Only the chain ID field is retyped; name, URL and symbol keep their values.
        type(2, "777")
        click("Save network")
        waitFor("My assets")
        waitFor("TST")
        // A custom network is stored as "custom:" plus its name.
        assertEquals("custom:Test Net", EVMWalletStore.activeWallet!!.selectedNetwork)

        click("Test Net")
        waitFor("Select network")
        // Both scrolls bring the custom section on screen, so the Test Net row exists in the
        // semantics tree before clickInRow looks for it.
        scrollTo("Custom networks")
        scrollTo("Add custom network")
        clickInRow("Test Net")
        waitFor("Delete the network Test Net?")
        click("Confirm")
        StandIns.waitUntil { EVMCustomNetworkStore.getAllNetworks().isEmpty() }
        // Deleting the selected custom network puts the wallet back on Ethereum.
        assertEquals("Ethereum", EVMWalletStore.activeWallet!!.selectedNetwork)
    }

    @Test
    fun renamesAndDeletesWalletsWithPinThenReturnsToSetup() {
        openWallet()
        createWalletWithPin("123456")
        waitFor("My assets")
        addWallet()
        importKey(KEY_A)

        // This is the name the second wallet, at index 1, has before the rename checked below.
        openDetail("钱包2")
        click("Rename")
        waitFor("Rename wallet")
        type(0, "Savings")
        click("Confirm")
        StandIns.waitUntil { EVMWalletStore.wallets[1].name == "Savings" }

        click("Delete wallet")
        click("Delete")
        // The wrong PIN "000000" keeps both wallets.
        enterPin("000000")
        waitFor("Wrong PIN")
        assertEquals(2, EVMWalletStore.wallets.size)
        // The PIN dialog stays open after the error, so only the field is retyped.
        type(0, "123456")
        click("Continue")
        StandIns.waitUntil { EVMWalletStore.wallets.size == 1 }
        // The deleted wallet is the KEY_A one; the PIN-created wallet remains.
        assertTrue(EVMWalletStore.wallets.none { it.evmAddress == KEY_A_ADDRESS.lowercase() })

        waitFor("Wallet management")
        click(EVMWalletStore.wallets[0].name)
        waitFor("Wallet details")
        click("Delete wallet")
        click("Delete")
        enterPin("123456")
        // Deleting the last wallet sends the activity back to the setup screen.
        waitFor("Create wallet")
        assertTrue(EVMWalletStore.wallets.isEmpty())
    }

    @Test
    fun exportsTheImportedKeyAfterThePin() {
        openWallet()
        importKey(KEY_A)
        openDetail(EVMWalletStore.activeWallet!!.name)
        click("Export private key")
        click("Use wallet PIN")
        // An imported wallet has no PIN yet, so exporting first asks to set one, with two fields.
        waitFor("Set wallet PIN")
        type(0, "246810")
        type(1, "246810")
        click("Continue")
        waitFor(KEY_A)
        click("Copy")
        val clip = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard must hold exactly the key, with its 0x prefix.
        assertEquals(KEY_A, clip.getItemAt(0).text.toString())
    }

    @Test
    fun receiveShowsAddressAndQrAndCopies() {
        openWallet()
        importKey(KEY_A)
        click("Receive")
        waitFor("Only send ETH")
        val address = EVMWalletStore.activeWallet!!.evmAddress
        waitFor(address)
        // The QR code has no text and is found by its content description.
        assertTrue(find("Address QR code") != null)
        click("Copy address")
        val clip = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(address, clip.getItemAt(0).text.toString())
    }

    companion object {
        // Published test vectors: key → address (Keccak-256 of the public key).
        const val KEY_A = "0x4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"
        const val KEY_A_ADDRESS = "0x2c7536E3605D9C16a7a3D7b1898e529396a65c23"
        /**
         * Both the nsec whose last byte is 1 and the hex key ending in 1 must produce this
         * address; it is compared lowercased.
         */
        const val KEY_ONE_ADDRESS = "0x7E5F4552091A69125d5DfCb7b8C2659029395Bdf"
    }
}
