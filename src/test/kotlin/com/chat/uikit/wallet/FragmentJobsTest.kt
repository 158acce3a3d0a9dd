package com.chat.uikit.wallet

import com.belrerel.chat.StandIns
import com.chat.uikit.wallet.BoxSteps.PIN
import com.chat.uikit.wallet.BoxSteps.fill
import com.chat.uikit.wallet.BoxSteps.newUser
import com.chat.uikit.wallet.BoxSteps.openLab
import com.chat.uikit.wallet.BoxSteps.shows
import com.chat.uikit.wallet.BoxSteps.signIn
import com.chat.uikit.wallet.BoxSteps.state
import com.chat.uikit.wallet.BoxSteps.waitFor
import com.chat.uikit.wallet.activity.BlindBoxMarketActivity
import com.chat.uikit.wallet.activity.FragmentDetailActivity
import com.chat.uikit.wallet.activity.FragmentHistoryActivity
import com.chat.uikit.wallet.activity.FragmentTradeActivity
import com.chat.uikit.wallet.activity.FragmentWarehouseActivity
import com.chat.uikit.wallet.activity.SuiPianMarketActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/**
 * The very tall screen is there so that a whole page of market rows can be laid out and read at
 * once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class FragmentJobsTest {

    @Before
    fun setUp() = StandIns.start()

    @After
    fun tearDown() = BoxSteps.drain()

    /** Gives [uid] one of each fragment id and lists them at the prices given. */
    private fun list(uid: String, vararg listings: Pair<Long, Double>): List<Long> = listings.map { (fragmentId, price) ->
        val id = state.boxes.grantFragment(uid, fragmentId)
        // Each call sells exactly one fragment, so only the first of the returned listing ids is
        // taken.
        state.boxes.sell(uid, listOf(id), BigDecimal.valueOf(price), "USDT", PIN).getJSONArray("ids").getLong(0)
    }

    private fun usdt(uid: String) = state.wallet.balance(uid, "USDT").toDouble()

    /** The market rows' names, top to bottom (each row's name stands above its rarity). */
    private fun rows(activity: android.app.Activity): List<String> {
        // Rows are found by reading order. Each text starting with "Rarity " follows its row's
        // name, so index 0 is skipped because nothing stands before it.
        val texts = StandIns.texts(activity)
        return texts.indices.filter { it > 0 && texts[it].startsWith("Rarity ") }.map { texts[it - 1] }
    }

    @Test
    fun marketFiltersByCategoryAndRaritySortsByPriceAndPages() {
        val seller = newUser("Sam")
        // Seeds 3 listings of different fragments, then 21 of one fragment at prices 1.0 to 21.0,
        // which makes 24 in all.
        list(seller.uid, 1L to 4.0, 2L to 9.0, 5L to 50.0)
        repeat(21) { list(seller.uid, 6L to 1.0 + it) }
        signIn(newUser("Ann"))
        val market = openLab("Fragments")
        assertTrue(market is SuiPianMarketActivity)
        // The expected total comes from the backend's own count for an unfiltered query.
        val total = state.boxes.market(null, null, null, 1, 1).getLongValue("count")
        waitFor(market, "$total listings")
        assertEquals(20, rows(market).size)
        assertEquals("Quartz Shard", rows(market).first())

        StandIns.click(market, "Gems")
        // Gems holds 22 listings. The first page shows 20, and Load more brings in the remaining
        // 2.
        waitFor(market, "22 listings")
        StandIns.waitUntil { rows(market).size == 20 }
        StandIns.click(market, "Load more")
        StandIns.waitUntil { rows(market).size == 22 }
        assertEquals(setOf("Quartz Shard", "Moon Stone"), rows(market).toSet())
        // Tapping the sort flips its label, and the single other fragment moves to the top.
        StandIns.click(market, "Price ↑")
        waitFor(market, "Price ↓")
        StandIns.waitUntil { rows(market).firstOrNull() == "Moon Stone" }
        StandIns.click(market, "SSR")
        waitFor(market, "1 listings")
        StandIns.waitUntil { rows(market) == listOf("Moon Stone") }

        StandIns.click(market, "Blind boxes")
        // Only the started intent is checked, and the blind-box market is not launched.
        assertEquals(BlindBoxMarketActivity::class.java.name, shadowOf(market).nextStartedActivity.component!!.className)
    }

    @Test
    fun buyAnotherUsersListingWithPinAfterAWrongOne() {
        val seller = newUser("Sam")
        list(seller.uid, 2L to 8.75)
        val ann = newUser("Ann")
        signIn(ann)
        val market = openLab("Fragments")
        waitFor(market, "8.75 USDT")
        StandIns.click(market, "8.75 USDT")
        val detail = StandIns.follow(market)
        assertTrue(detail is FragmentDetailActivity)
        waitFor(detail, "Price 8.75")
        assertTrue(shows(detail, "You hold 0 of 3000 pieces"))

        StandIns.click(detail, "Buy fragment")
        StandIns.click(detail, "Verify")
        fill(detail, 0, "111111")
        StandIns.click(detail, "Pay")
        // The wrong PIN is refused by the backend, and its message is shown with the error code.
        waitFor(detail, "聊天密码错误 (4032)")
        // A refused payment leaves the buyer's balance untouched at 100.
        assertEquals(100.0, usdt(ann.uid), 1e-9)
        StandIns.click(detail, "OK")

        StandIns.click(detail, "Buy fragment")
        StandIns.click(detail, "Verify")
        fill(detail, 0, PIN)
        StandIns.click(detail, "Pay")
        waitFor(detail, "Purchase complete")
        waitFor(detail, "You hold 1 of 3000 pieces")
        // 100 − 8.75 = 91.25.
        assertEquals(91.25, usdt(ann.uid), 1e-9)
        // The seller gets the price less a 5% tax: 100 + 8.75 × 0.95 = 108.3125.
        assertEquals(108.3125, usdt(seller.uid), 1e-9)
        assertEquals(2L, state.boxes.myFragments(ann.uid).getJSONObject(0).getLongValue("fragment_id"))
        assertEquals(0, state.boxes.myFragments(seller.uid).size)
        // The tax is 8.75 × 0.05 = 0.4375, which is shown rounded to 0.44.
        assertTrue(shows(detail, "Tax pool 0.44 USD (tax 5.0%)"))
    }

    @Test
    fun sellTwoFromTheWarehouseThenDelistOne() {
        val ann = newUser("Ann")
        state.boxes.grantFragment(ann.uid, 1)
        state.boxes.grantFragment(ann.uid, 3)
        signIn(ann)
        val boxes = openLab("Blind boxes")
        StandIns.click(boxes, "Fragments")
        val warehouse = StandIns.follow(boxes)
        waitFor(warehouse, "Tiger Claw")

        StandIns.click(warehouse, "Select")
        StandIns.click(warehouse, "Select all")
        StandIns.click(warehouse, "Sell (2)")
        // On this sheet the price and the PIN are the second and third text fields.
        fill(warehouse, 1, "7.5")
        fill(warehouse, 2, PIN)
        StandIns.click(warehouse, "Sell")
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == "Listed 2" }
        // Listed fragments stay owned but marked on_sale, so the warehouse no longer lists them.
        waitFor(warehouse, "No fragments")
        assertEquals(2, state.boxes.myFragments(ann.uid).count { (it as com.alibaba.fastjson.JSONObject).getBooleanValue("on_sale") })

        StandIns.click(warehouse, "My listings")
        val trade = StandIns.follow(warehouse)
        assertTrue(trade is FragmentTradeActivity)
        waitFor(trade, "2 on sale")
        StandIns.click(trade, "Dragon Scale")
        StandIns.click(trade, "Delist (1)")
        waitFor(trade, "Delisted 1, failed 0")
        waitFor(trade, "1 on sale")
        assertFalse(shows(trade, "Dragon Scale"))

        val again = BoxSteps.launch(FragmentWarehouseActivity::class.java)
        // A freshly launched warehouse shows the delisted Dragon Scale again. Tiger Claw stays on
        // sale and out of the list.
        waitFor(again, "Dragon Scale")
        assertFalse(shows(again, "Tiger Claw"))
    }

    @Test
    fun composeAndUpgradeShowInHistoryAndComposingWithoutInputsIsRefused() {
        val ann = newUser("Ann")
        // Fragment 1 is Dragon Scale and fragment 3 is Tiger Claw, so this gives five Dragon
        // Scales and one Tiger Claw.
        repeat(5) { state.boxes.grantFragment(ann.uid, 1) }
        state.boxes.grantFragment(ann.uid, 3)
        signIn(ann)
        val boxes = openLab("Blind boxes")
        StandIns.click(boxes, "Fragments")
        val warehouse = StandIns.follow(boxes)
        waitFor(warehouse, "Tiger Claw")

        StandIns.click(warehouse, "Compose")
        waitFor(warehouse, "Compose 1")
        StandIns.click(warehouse, "Compose 1")
        waitFor(warehouse, "Composed 1 × Dragon Statue")
        StandIns.click(warehouse, "OK")
        // Composing used 2 Dragon Scales and the Tiger Claw, so no further compose is possible.
        waitFor(warehouse, "Compose 0")
        StandIns.click(warehouse, "Compose 0")
        // Composing at zero still reaches the backend, which refuses it, and its message is shown.
        waitFor(warehouse, "碎片不足")
        StandIns.click(warehouse, "OK")

        StandIns.click(warehouse, "Upgrade")
        // 5 − 2 = 3 Dragon Scales are held, and 3 make one upgrade.
        waitFor(warehouse, "Held 3, up to 1")
        StandIns.click(warehouse, "Upgrade 1")
        waitFor(warehouse, "Used 3, got 1 × Golden Dragon Scale")
        // After the upgrade the user holds only the upgraded fragment.
        assertEquals(listOf("Golden Dragon Scale"), state.boxes.myFragments(ann.uid).map { (it as com.alibaba.fastjson.JSONObject).getString("name") })

        // Reaches History through the launcher and the Me tab again.
        val history = openLab("History")
        assertTrue(history is FragmentHistoryActivity)
        waitFor(history, "Composed 1 × Dragon Statue")
        assertTrue(shows(history, "Dragon Scale ×2 · Tiger Claw ×1"))
        StandIns.click(history, "Upgrade")
        waitFor(history, "Dragon Scale ×3 → Golden Dragon Scale ×1 (SR)")
    }
}
