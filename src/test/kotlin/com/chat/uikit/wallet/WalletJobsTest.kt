package com.chat.uikit.wallet

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.belrerel.chat.StandIns
import com.belrerel.stub.server.State
import com.chat.base.config.WKConfig
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import com.chat.base.utils.AccountManager
import com.chat.scan.ScanCamera
import com.chat.scan.WKScanActivity
import com.chat.uikit.TabActivity
import com.chat.uikit.evmwallet.activity.EVMWalletActivity
import com.chat.uikit.wallet.activity.InvitationActivity
import com.chat.uikit.wallet.activity.ReceiveCryptoActivity
import com.chat.uikit.wallet.activity.SendCryptoActivity
import com.chat.uikit.wallet.activity.TransactionHistoryActivity
import com.king.zxing.util.CodeUtils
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
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()
    private val state get() = StandIns.backend.state()
    private lateinit var me: State.User

    @Before
    fun setUp() {
        StandIns.start()
        me = newUser("Ann")
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = me.uid; token = me.token; name = "Ann" })
    }

    private fun newUser(name: String): State.User {
        val u = state.login(Utils.generateKeyPair().publicKeyHex)
        state.setName(u.uid, name)
        return u
    }

    /** The activity the user is on; [roots] reads its window and the windows opened over it. */
    private lateinit var current: Activity

    /** Signed in, from the launcher to the main tabs, then the wallet tab. */
    private fun walletTab(): Activity {
        val main = StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        current = StandIns.follow(main)
        assertTrue(current is TabActivity)
        StandIns.tap(current, "Wallet")
        return current
    }

    private fun meTab(): Activity {
        val tab = walletTab()
        StandIns.views(tab.window.decorView).filterIsInstance<TextView>().first { it.text == "Me" }.performClick()
        idle()
        return tab
    }

    /** Taps [action] on [from] and goes on to the activity it starts. */
    private fun go(from: Activity, action: String): Activity {
        current = from
        tap(action)
        current = StandIns.follow(from)
        return current
    }

    /** Compose roots of the current activity's window and its dialogs, top window first (a sheet is a dialog). */
    private fun roots(): List<ViewRootForTest> {
        val views = StandIns.windows()
        fun activityOf(v: View): Activity? {
            var c: Context? = v.context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
        return views.filter { it === current.window.decorView || activityOf(it) === current }.reversed()
            .flatMap { StandIns.views(it) }.filterIsInstance<ViewRootForTest>()
    }

    private fun find(node: SemanticsNode, text: String): SemanticsNode? {
        val own = node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
        return if (own) node else node.children.firstNotNullOfOrNull { find(it, text) }
    }

    private fun node(text: String): SemanticsNode =
        roots().firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode, text) }
            ?: error("no \"$text\" shown")

    private fun allTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out.add(it.text) }
            n.children.forEach { walk(it) }
        }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /** Clicks [text] in the topmost window that shows it (a sheet before the screen under it). */
    private fun tap(text: String) {
        var n = node(text)
        while (n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent ?: error("\"$text\" is not clickable")
        n.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the Compose text field labelled [label]. */
    private fun enter(label: String, value: String) {
        var n = node(label)
        while (n.config.getOrNull(SemanticsActions.SetText) == null) n = n.parent ?: error("\"$label\" is no text field")
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(text: String) = try { StandIns.waitUntil { allTexts().contains(text) } } catch (e: IllegalStateException) { throw IllegalStateException("no \"$text\" in ${allTexts()}", e) }

    /** Scrolls the screen's list to its last item (rows further on are composed only when shown). */
    private fun scrollToEnd() {
        fun list(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsActions.ScrollToIndex) != null) n else n.children.firstNotNullOfOrNull { list(it) }
        val node = list(roots().first().semanticsOwner.unmergedRootSemanticsNode)!!
        node.config[SemanticsActions.ScrollToIndex].action!!.invoke(node.config[SemanticsProperties.IndexForKey]("footer"))
        idle()
    }

    private fun sheetOpen() = roots().size > 1

    private fun usdt(uid: String) = state.wallet.balance(uid, "USDT")

    // The wallet tab shows the total and the assets from the ledger; More and EVM.
    @Test
    fun walletTabShowsTotalAndAssets() {
        val tab = walletTab()
        waitFor("$1,700.00")
        val texts = allTexts()
        assertTrue(texts.containsAll(listOf("100.0000 USDT", "$100.00", "+0.01%", "0.5000 ETH", "$1,600.00", "-1.85%", "0.0000 BNB")))
        assertTrue(texts.containsAll(listOf("Tether USD · TRC20, ERC20, BEP20", "$3,200.00", "+2.34%")))
        tap("More")
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())
        tap("EVM")
        assertEquals(EVMWalletActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)
    }

    // Send USDT over a picked network to a typed and to a scanned address; refusals first.
    @Test
    fun sendRefusesBadInputThenDebitsAmountAndFee() {
        val bob = newUser("Bob")
        val bobTron = state.wallet.addressOf(bob.uid, "USDT", "TRC20")
        val bobEvm = state.wallet.addressOf(bob.uid, "USDT", "BEP20")
        val tab = walletTab()
        val send = go(tab, "Send")
        assertTrue(send is SendCryptoActivity)
        waitFor("Balance: 100.0000 USDT")
        tap("USDT")
        assertTrue(sheetOpen())
        tap("ETH")
        waitFor("Balance: 0.5000 ETH")
        tap("ETH")
        tap("USDT")
        waitFor("Balance: 100.0000 USDT")
        assertTrue(allTexts().contains("TRC20"))

        tap("Send")
        waitFor("Please enter the recipient address")
        enter("Recipient address", bobTron)
        enter("Amount", "0")
        tap("Send")
        waitFor("Please enter a valid amount")
        enter("Amount", "100.5")
        tap("Send")
        waitFor("Insufficient balance")
        enter("Amount", "10")
        tap("Send")
        StandIns.waitUntil { send.isFinishing }
        assertEquals("Sent", ShadowToast.getTextOfLatestToast())
        assertEquals(0, BigDecimal("89").compareTo(usdt(me.uid)))
        assertEquals(0, BigDecimal("110").compareTo(usdt(bob.uid)))

        // The scan: a QR code of Bob's BEP20 address held in front of the camera.
        val again = go(tab, "Send")
        waitFor("Balance: 89.0000 USDT")
        tap("TRC20")
        tap("BEP20")
        ScanCamera.picture = CodeUtils.createQRCode(bobEvm, 300)
        tap("Scan")
        val started = shadowOf(again).nextStartedActivity
        assertEquals(WKScanActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("return_raw_result", false))
        val scan = StandIns.launch(started)
        current = scan
        StandIns.waitUntil { scan.isFinishing }
        val result = shadowOf(scan).resultIntent
        assertEquals(bobEvm, result.getStringExtra("scan_result"))
        current = again
        shadowOf(again).receiveResult(started, Activity.RESULT_OK, result)
        waitFor(bobEvm)
        enter("Amount", "5")
        tap("Send")
        StandIns.waitUntil { again.isFinishing }
        assertEquals(0, BigDecimal("83.5").compareTo(usdt(me.uid)))

        val history = go(tab, "History")
        waitFor("-5.5000 USDT")
        assertTrue(StandIns.texts(history).contains("-11.0000 USDT"))
    }

    // The server's own checks: the address must fit the network, and the balance must cover amount + fee.
    @Test
    fun sendShowsTheServersRefusals() {
        val bobEvm = state.wallet.addressOf(newUser("Bob").uid, "USDT", "ERC20")
        val send = go(walletTab(), "Send")
        waitFor("Balance: 100.0000 USDT")
        enter("Recipient address", bobEvm)
        enter("Amount", "1")
        tap("Send")
        waitFor("not a valid TRC20 address")
        tap("TRC20")
        tap("ERC20")
        enter("Amount", "100")
        tap("Send")
        StandIns.waitUntil { allTexts().any { it.startsWith("insufficient balance") } }
        assertFalse(send.isFinishing)
        assertEquals(0, BigDecimal("100").compareTo(usdt(me.uid)))
    }

    // The deposit address and QR code of the picked network, and copying it.
    @Test
    fun receiveShowsTheAddressOfThePickedNetwork() {
        val tron = state.wallet.addressOf(me.uid, "USDT", "TRC20")
        val evm = state.wallet.addressOf(me.uid, "USDT", "ERC20")
        val receive = go(walletTab(), "Receive")
        assertTrue(receive is ReceiveCryptoActivity)
        waitFor(tron)
        node("QR code of the address")
        tap("Tron (TRC20)")
        tap("ERC20")
        StandIns.waitUntil { !sheetOpen() }
        waitFor(evm)
        assertFalse(allTexts().contains(tron))
        assertTrue(allTexts().contains("• Send only over Ethereum (ERC20); other networks will lose the funds"))
        tap("Copy address")
        val clip = receive.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(evm, clip.getItemAt(0).text.toString())
        assertEquals("Address copied", ShadowToast.getTextOfLatestToast())
    }

    // Deposits and sends grouped by day, paged past 20 rows, filtered by token and direction;
    // a filter whose only match lies on a later page loads on until it shows.
    @Test
    fun historyGroupsByDayPagesAndFilters() {
        val tron = state.wallet.addressOf(me.uid, "USDT", "TRC20")
        val evm = state.wallet.addressOf(me.uid, "ETH", "ERC20")
        val today = LocalDate.now()
        state.wallet.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1))
        state.wallet.withdraw(me.uid, "USDT", "TRC20", state.wallet.addressOf(newUser("Bob").uid, "USDT", "TRC20"), BigDecimal("3"))
        repeat(22) { state.wallet.deposit(tron, "USDT", BigDecimal(it + 1)) }
        state.wallet.clock = Clock.systemDefaultZone()
        state.wallet.deposit(evm, "ETH", BigDecimal("0.25"))
        val day = DateTimeFormatter.ofPattern("yyyy/MM/dd")

        assertTrue(go(walletTab(), "History") is TransactionHistoryActivity)
        waitFor("+0.2500 ETH")
        val shown = allTexts()
        assertTrue(shown.indexOf(today.format(day)) < shown.indexOf("+0.2500 ETH"))
        assertTrue(shown.indexOf("+0.2500 ETH") < shown.indexOf(today.minusDays(1).format(day)))

        // The only send is row 24 of 26, on page 2, which the filter loads.
        tap("Direction: ")
        tap("发送")
        waitFor("-4.0000 USDT")
        assertFalse(allTexts().any { it.startsWith("+") })
        tap("Direction: ")
        tap("全部")
        // 26 rows: the ETH deposit of today, 22 deposits and the send of yesterday, then the two starting deposits.
        StandIns.waitUntil { scrollToEnd(); allTexts().containsAll(listOf("+1.0000 USDT", "No more records")) }

        tap("Token: ")
        tap("ETH")
        StandIns.waitUntil { !sheetOpen() }
        waitFor("+0.5000 ETH")
        assertTrue(allTexts().contains("+0.2500 ETH"))
        assertFalse(allTexts().any { it.endsWith("USDT") })
    }

    // Points shown; a blank key is refused; claiming with a referrer's key adds the invite reward.
    @Test
    fun invitationClaimsWithReferrerKey() {
        val carol = newUser("Carol")
        val invitation = go(meTab(), "Invite")
        assertTrue(invitation is InvitationActivity)
        waitFor("0 · 0%")
        tap("Claim reward")
        assertEquals("公钥不能为空", ShadowToast.getTextOfLatestToast())
        enter("Referrer public key", carol.pubKey)
        tap("Claim reward")
        waitFor("100 · 10%")
        assertTrue(StandIns.texts(invitation).contains("100"))
        assertEquals(carol.pubKey, AccountManager(invitation).invitePubKey)
        assertEquals(100, state.wallet.points(carol.uid).getIntValue("invite_points"))
    }

    // The referrer rules: an unknown key, one's own key, and a second claim are each refused.
    @Test
    fun referrerIsRefusedWhenUnknownSelfOrAlreadySet() {
        val carol = newUser("Carol")
        go(meTab(), "Invite")
        waitFor("0 · 0%")
        enter("Referrer public key", "ab".repeat(32))
        tap("Claim reward")
        waitFor("no user has this public key")
        enter("Referrer public key", me.pubKey)
        tap("Claim reward")
        waitFor("you cannot refer yourself")
        enter("Referrer public key", carol.pubKey)
        tap("Claim reward")
        waitFor("100 · 10%")
        enter("Referrer public key", newUser("Dan").pubKey)
        tap("Claim reward")
        waitFor("referrer already set")
        assertEquals(100, state.wallet.points(me.uid).getIntValue("total_points"))
    }
}
