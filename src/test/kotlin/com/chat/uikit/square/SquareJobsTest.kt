/*
 * End-to-end tests of the square marketplace. Users and items are created directly in the StandIns
 * backend's state. openApp signs a user in through WKConfig and starts the app from its launcher
 * into TabActivity, and screens are then driven through Windows by text. Activities a screen
 * starts are taken from the shadow's next started intent and launched by hand, and results are fed
 * back with receiveResult. Outcomes are checked on screen and in the backend: guarantee order
 * statuses, item lists and USDT balances.
 */
package com.chat.uikit.square

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson.JSONObject
import com.belrerel.chat.StandIns
import com.belrerel.stub.device.ImageSources
import com.belrerel.stub.server.Guarantee
import com.belrerel.stub.server.State
import com.chat.base.config.WKConfig
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import com.chat.uikit.TabActivity
import com.chat.uikit.chat.ChatActivity
import com.chat.uikit.square.activity.SquareItemDetailActivity
import com.chat.uikit.square.activity.SquareMyOrdersActivity
import com.chat.uikit.square.activity.SquareMyPostedActivity
import com.chat.uikit.square.activity.SquarePublishActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.math.BigDecimal
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp")
class SquareJobsTest {
    /**
     * Read from the backend on each use.
     */
    private val state: State get() = StandIns.backend.state()
    private val market get() = state.guarantee

    /** Marks this test's items and searches, as the backend lives on across tests. */
    private val tag = "t" + System.nanoTime().toString().takeLast(7)

    @Before
    fun setUp() {
        StandIns.start()
        // FileProvider keeps its roots across tests in a static cache, but each test has its own files dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Granted up front for the photo, album and media steps of the publish tests.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
        )
    }

    private fun user(name: String): State.User {
        // Each call logs in with a freshly generated key, so every user is new even when a name
        // repeats.
        val u = state.login(Utils.generateKeyPair().publicKeyHex)
        state.setName(u.uid, name)
        return u
    }

    /** Signs [u] in on this device and starts the app from the launcher: the tabs. */
    private fun openApp(u: State.User): Activity {
        // Finishing every window first keeps the previous user's screens from lingering when a
        // test switches between buyer and seller.
        Windows.finishAll()
        // The user info must be saved before the launch, so the launcher starts signed in as this
        // user.
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = u.uid; token = u.token; name = u.name })
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val tab = StandIns.follow(StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!))
        assertTrue(tab is TabActivity)
        return tab
    }

    private fun tab(activity: Activity, title: String) {
        StandIns.views(activity.window.decorView).filterIsInstance<TextView>().first { it.text == title }.performClick()
        Windows.waitUntil { true }
    }

    private fun seedItem(seller: State.User, title: String, category: String, price: String): String {
        // Every seeded item shares one cover URL on the backend and a 3-day confirm period. Its
        // description is the title followed by ", as described", which the detail test waits for.
        val body = JSONObject().fluentPut("title", title).fluentPut("description", "$title, as described")
            .fluentPut("cover_urls", listOf(StandIns.backend.baseUrl() + "guarantee/images/none.png"))
            .fluentPut("category", category).fluentPut("price", BigDecimal(price)).fluentPut("confirm_days", 3)
        // The returned value is the item's number, passed later to createIntent, setShelf and
        // placeOrder.
        return market.publish(seller.uid, body)
    }

    private fun waitFor(text: String) = try {
        Windows.waitUntil { Windows.has(text) }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$text\" not shown: ${Windows.texts()}", e)
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next start.
     */
    private fun started(from: Activity): Intent =
        shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}: ${Windows.texts()}")

    /**
     * Reads page 1, up to 20 of the buyer's "buy" orders, and returns the status at index.
     */
    private fun orderStatus(buyer: State.User, index: Int = 0): Int =
        market.orders(buyer.uid, "buy", null, 1, 20).getJSONArray("list").getJSONObject(index).getIntValue("status")

    @Test
    fun browseByCategoryKeywordAndPagesThenOpensAnItem() {
        val seller = user("Seller $tag")
        // 23 swords plus the lamp below give 24 tagged items.
        repeat(23) { seedItem(seller, "$tag sword $it", "Game items", "5") }
        seedItem(seller, "$tag rare lamp", "Collectibles", "40")
        val square = openApp(user("Browser"))
        tab(square, "Square")
        waitFor("Game items")

        Windows.type(tag)
        Windows.click("Search")
        // The keyword alone matches all 24 items.
        waitFor("24 items")
        Windows.click("Collectibles")
        waitFor("1 items")
        assertTrue(Windows.has("$tag rare lamp"))
        assertFalse(Windows.has("$tag sword 22"))

        Windows.click("Game items")
        // The Game items filter gives the 23 swords, more than the 20 a page holds.
        waitFor("23 items")
        assertTrue(Windows.has("$tag sword 22"))
        // 20 a page: the last rows come with the second page
        assertFalse(Windows.has("$tag sword 0"))
        // the second page loads as the list nears its end; the rows it adds show on the next scroll
        Windows.waitUntil { Windows.scrollDown(); Windows.has("$tag sword 0") }

        Windows.click("$tag sword 0")
        // Opening the item starts the detail activity, which is launched here from the captured
        // intent.
        val detail = StandIns.launch(started(square))
        assertTrue(detail is SquareItemDetailActivity)
        waitFor("$tag sword 0, as described")
        assertTrue(Windows.has("Seller $tag"))
        assertTrue(Windows.has("Offline"))
        // The seeded price of 5 is shown with the USDT unit.
        assertTrue(Windows.has("5 USDT"))
    }

    @Test
    fun publishesWithTwoImagesThenEditsAndTakesOffAndBackOnTheShelf() {
        val seller = user("Maker")
        val square = openApp(seller)
        tab(square, "Square")
        Windows.click("Publish")
        // The intent is kept so the result can be fed back to the tabs later.
        val publishIntent = started(square)
        val publish = StandIns.launch(publishIntent)
        assertTrue(publish is SquarePublishActivity)
        waitFor("Digital goods")

        Windows.click("Publish")
        // Publishing with an empty form must stop at the description check first.
        assertEquals("请输入描述信息", ShadowToast.getTextOfLatestToast())
        Windows.type("$tag hand-made lamp with two bulbs")
        Windows.click("Publish")
        // With a description but no price, the next check is the price.
        assertEquals("请设置有效价格", ShadowToast.getTextOfLatestToast())

        Windows.click("Add image")
        Windows.click("Take photo")
        // The returned bytes are compared later with the uploaded cover.
        val photo = ImageSources.takePhoto(publish)
        Windows.click("Add image")
        Windows.click("Choose from album")
        val picture = ImageSources.pickPhotos(publish, 1).single()
        waitFor("Images (2/5)")
        Windows.click("Digital goods")
        Windows.click("Collectibles")
        Windows.click("Not set")
        // The price is entered on the keypad key by key, giving 12.5.
        listOf("1", "2", ".", "5").forEach { Windows.click(it) }
        Windows.click("OK")
        waitFor("12.5 USDT")
        Windows.click("Publish")
        Windows.waitUntil { publish.isFinishing }
        // A successful publish closes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)

        val mine = market.myItems(seller.uid, null, 1, 20).getJSONArray("list")
        assertEquals(1, mine.size)
        val item = mine.getJSONObject(0)
        // The title is the first 20 characters of the description. With an 8-character tag, that
        // is the tag, a space and "hand-made l".
        val title = "$tag hand-made lamp with two bulbs".take(20)
        assertEquals(title, item.getString("title"))
        assertEquals("Collectibles", item.getString("category"))
        val covers = item.getJSONArray("cover_urls").toJavaList(String::class.java)
        // Covers keep the order they were added in: the photo first, then the album picture.
        assertArrayEquals(photo, URL(covers[0]).readBytes())
        assertArrayEquals(picture, URL(covers[1]).readBytes())

        // Feeding RESULT_OK back to the tabs makes the Square list show the new item.
        shadowOf(square).receiveResult(publishIntent, Activity.RESULT_OK, null)
        waitFor(title)

        tab(square, "Me")
        Windows.click("My posted")
        val posted = StandIns.launch(started(square))
        assertTrue(posted is SquareMyPostedActivity)
        waitFor(title)
        assertTrue(Windows.has("On sale"))

        Windows.click("Edit")
        val editIntent = started(posted)
        val edit = StandIns.launch(editIntent)
        // The edit page opens with the full description filled in.
        waitFor("$tag hand-made lamp with two bulbs")
        assertTrue(Windows.has("Edit item"))
        Windows.type("$tag brass lamp")
        Windows.click("Save")
        Windows.waitUntil { edit.isFinishing }
        shadowOf(posted).receiveResult(editIntent, Activity.RESULT_OK, null)
        waitFor("$tag brass lamp")
        // Editing the text must leave the cover URLs unchanged.
        assertEquals(covers, market.detail(seller.uid, item.getString("item_no")).getJSONArray("cover_urls"))

        Windows.click("Take off shelf")
        waitFor("Put on shelf")
        // Once off the shelf, the item no longer shows in the tagged listing.
        assertEquals(0, market.list(true, null, tag, 1, 20).getIntValue("count"))
        Windows.click("Off shelf")
        waitFor("$tag brass lamp")
        Windows.click("Put on shelf")
        // Putting the item back on the shelf makes it count again.
        Windows.waitUntil { market.list(true, null, tag, 1, 20).getIntValue("count") == 1 }
    }

    @Test
    fun secondUserBuysWithPinSellerDeliversBuyerConfirmsSellerIsPaid() {
        val seller = user("Sam")
        val buyer = user("Bea")
        seedItem(seller, "$tag old camera", "Other", "10")
        state.setChatPassword(buyer.uid, "123456")

        var app = openApp(buyer)
        tab(app, "Square")
        Windows.type(tag)
        Windows.click("Search")
        waitFor("$tag old camera")
        Windows.click("$tag old camera")
        StandIns.launch(started(app))
        waitFor("Buy with escrow")
        Windows.click("Buy with escrow")
        Windows.click("Continue")
        Windows.type("000000")
        Windows.click("Pay")
        // A wrong PIN is refused, and the next line checks that no money moved.
        waitFor("PIN码错误")
        // compareTo ignores scale, so 100 and 100.00 compare equal.
        assertEquals(0, BigDecimal("100").compareTo(state.wallet.balance(buyer.uid, "USDT")))
        Windows.type("123456")
        Windows.click("Pay")
        Windows.waitUntil { ShadowToast.getTextOfLatestToast() == "Order placed. Find it under My square orders." }
        // Paying 10 leaves the buyer 100 − 10 = 90, with the 10 held by the order.
        assertEquals(0, BigDecimal("90").compareTo(state.wallet.balance(buyer.uid, "USDT")))

        tab(app, "Me")
        Windows.click("Bought")
        var orders = StandIns.launch(started(app))
        assertTrue(orders is SquareMyOrdersActivity)
        // Before delivery, the buyer's order can still be cancelled.
        waitFor("Cancel order")

        app = openApp(seller)
        tab(app, "Me")
        Windows.click("Sold")
        orders = StandIns.launch(started(app))
        waitFor("Bea")
        Windows.click("Deliver")
        // Delivery moves the order to PENDING_CONFIRM and removes the Deliver button.
        Windows.waitUntil { orderStatus(buyer) == Guarantee.PENDING_CONFIRM && !Windows.has("Deliver") }

        app = openApp(buyer)
        tab(app, "Me")
        Windows.click("Bought")
        StandIns.launch(started(app))
        waitFor("Confirm receipt")
        Windows.click("Confirm receipt")
        // Confirming receipt completes the order and releases the payment to the seller.
        Windows.waitUntil { orderStatus(buyer) == Guarantee.COMPLETED && !Windows.has("Confirm receipt") }
        // the wallet's starting 100, and 10 less the 2% fee
        assertEquals(0, BigDecimal("109.80").compareTo(state.wallet.balance(seller.uid, "USDT")))
        assertEquals(0, BigDecimal("90").compareTo(state.wallet.balance(buyer.uid, "USDT")))
    }

    @Test
    fun buyingIsRefusedForOwnOffShelfWithoutPinOrWithoutMoney() {
        val seller = user("Owner")
        val buyer = user("Poor")
        val own = seedItem(seller, "$tag own vase", "Other", "500")
        val off = seedItem(seller, "$tag old vase", "Other", "10")
        // Shelf value 0 takes the second item off the shelf.
        market.setShelf(seller.uid, off, 0)
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()

        openApp(seller)
        StandIns.launch(SquareItemDetailActivity.createIntent(ctx, own))
        waitFor("Buy with escrow")
        Windows.click("Buy with escrow")
        assertEquals("You cannot buy your own item", ShadowToast.getTextOfLatestToast())
        // Buying your own item is stopped before the confirm step.
        assertFalse(Windows.has("Continue"))

        openApp(buyer)
        StandIns.launch(SquareItemDetailActivity.createIntent(ctx, off))
        waitFor("$tag old vase")
        Windows.click("Buy with escrow")
        assertEquals("This item is off the shelf", ShadowToast.getTextOfLatestToast())

        StandIns.launch(SquareItemDetailActivity.createIntent(ctx, own))
        waitFor("$tag own vase")
        Windows.click("Buy with escrow")
        Windows.click("Continue")
        // The buyer has no chat password yet, so any PIN is refused with a request to set one.
        Windows.type("1111")
        Windows.click("Pay")
        waitFor("Set a chat password (PIN) before buying.")
        Windows.click("OK")

        state.setChatPassword(buyer.uid, "1111")
        Windows.click("Buy with escrow")
        Windows.click("Continue")
        Windows.type("1111")
        Windows.click("Pay")
        // The own vase costs 500, more than the buyer's starting balance of 100.
        waitFor("余额不足")
        // A refused purchase must not create an order.
        assertEquals(0, market.orders(buyer.uid, "buy", null, 1, 20).getIntValue("count"))
    }

    @Test
    fun cancelRefundsAppealKeepsTheMoneyHeldAndContactOpensTheChat() {
        val seller = user("Vic")
        val buyer = user("Ada")
        val item = seedItem(seller, "$tag tea set", "Other", "30")
        state.setChatPassword(buyer.uid, "2468")
        val first = market.placeOrder(buyer.uid, item, "2468").getString("order_no")
        // Two orders of 30 each are placed; only the second is delivered, so the first can still
        // be cancelled.
        val second = market.placeOrder(buyer.uid, item, "2468").getString("order_no")
        market.deliver(seller.uid, second)
        // 100 − 2 × 30 = 40.
        assertEquals(0, BigDecimal("40").compareTo(state.wallet.balance(buyer.uid, "USDT")))

        val app = openApp(buyer)
        tab(app, "Me")
        Windows.click("Bought")
        val orders = StandIns.launch(started(app))
        waitFor("Cancel order")
        Windows.click("Cancel order")
        Windows.waitUntil { market.order(buyer.uid, first).getIntValue("status") == Guarantee.CANCELLED && !Windows.has("Cancel order") }
        // Cancelling refunds the first order's 30: 40 + 30 = 70.
        assertEquals(0, BigDecimal("70").compareTo(state.wallet.balance(buyer.uid, "USDT")))

        Windows.click("Appeal")
        // The appeal reason goes into a native text field, hence typeNative.
        Windows.typeNative("The cups arrived broken")
        Windows.click("OK")
        Windows.waitUntil { market.order(buyer.uid, second).getIntValue("status") == Guarantee.APPEALING && !Windows.has("Appeal") }
        assertEquals("The cups arrived broken", market.reason(second))
        assertEquals(0, BigDecimal("70").compareTo(state.wallet.balance(buyer.uid, "USDT")))
        // An appeal keeps the second order's 30 held: the buyer stays at 70 and the seller at 100.
        assertEquals(0, BigDecimal("100").compareTo(state.wallet.balance(seller.uid, "USDT")))

        Windows.click("Contact seller")
        val chat = started(orders)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat must open on the seller's channel, identified by uid.
        assertEquals(seller.uid, chat.getStringExtra("channelId"))
        assertTrue(StandIns.launch(chat) is ChatActivity)
    }

    @Test
    fun draftIsOfferedOnLeavingAndRestoredWithItsImages() {
        val app = openApp(user("Dee"))
        tab(app, "Square")
        Windows.click("Publish")
        var publish = StandIns.launch(started(app))
        waitFor("Digital goods")
        Windows.type("$tag knitted scarf")
        Windows.click("Add image")
        Windows.click("Choose from album")
        val pictures = ImageSources.pickPhotos(publish, 2)
        waitFor("Images (2/5)")
        Windows.click("Digital goods")
        Windows.click("Services")
        Windows.click("Not set")
        Windows.click("8")
        Windows.click("OK")
        waitFor("8 USDT")

        (publish as SquarePublishActivity).onBackPressedDispatcher.onBackPressed()
        waitFor("Keep a draft?")
        Windows.click("Save draft")
        Windows.waitUntil { publish.isFinishing }

        // Back on the page: the draft comes back, its images copied beside it; saving it again keeps them.
        for (round in 1..2) {
            Windows.click("Publish")
            publish = StandIns.launch(started(app))
            waitFor("$tag knitted scarf")
            assertTrue(Windows.has("Images (2/5)"))
            assertTrue(Windows.has("8 USDT"))
            assertTrue(Windows.has("Services"))
            val drafts = File(publish.filesDir, "square_drafts").listFiles()!!.sortedBy { it.name }
            // The drafts folder must hold exactly two files after each restore.
            assertEquals(2, drafts.size)
            // The file starting with image_0_ must match the first picked picture byte for byte.
            assertArrayEquals(pictures[0], drafts.first { it.name.startsWith("image_0_") }.readBytes())
            (publish as SquarePublishActivity).onBackPressedDispatcher.onBackPressed()
            waitFor("Keep a draft?")
            if (round == 1) {
                Windows.click("Save draft")
                Windows.waitUntil { publish.isFinishing }
            }
        }
        Windows.click("Discard")
        // Discard finishes the page at once, so no wait is needed.
        assertTrue(publish.isFinishing)
    }

    @Test
    fun aPhotoTakenWhileThePageIsRecreatedStillJoinsThePost() {
        val app = openApp(user("Eve"))
        tab(app, "Square")
        Windows.click("Publish")
        // Built with Robolectric's controller so the page can be recreated below.
        val publish = Robolectric.buildActivity(SquarePublishActivity::class.java, started(app)).setup()
        waitFor("Digital goods")
        Windows.click("Add image")
        Windows.click("Take photo")
        // The camera request is captured before recreation, so its request code is still known.
        val camera = shadowOf(publish.get()).nextStartedActivityForResult
        // The page is recreated while the camera app is open (a rotation, or the process reclaimed).
        publish.recreate()
        // The result is sent to the new instance's registry under the original request code, with
        // no data Intent.
        publish.get().activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, null)
        waitFor("Images (1/5)")
    }
}
