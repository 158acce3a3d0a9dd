/*
 * Robolectric test that inflates each listed view binding with a themed inflater, adds its root to
 * a frame, then measures and lays it out at phone size. A binding passes when none of this throws,
 * because check() asserts nothing else. The data-binding security screen is also checked for its
 * generated Impl class, a root tag that points back to the binding, one parent link between two
 * views, and bind() on the same root reaching the same view.
 */
package com.belrerel.chat

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import com.belrerel.chat.databinding.PrivacyAgreementDialogViewBinding
import com.chat.advanced.databinding.ItemChatBgBinding
import com.chat.base.databinding.ActNewVersionLayoutBinding
import com.chat.login.databinding.ActCreateAccountLayoutBinding
import com.chat.login.databinding.ActNewLoginLayoutBinding
import com.chat.pinned.message.databinding.ActPinnedMessageListLayoutBinding
import com.chat.security.databinding.ActPinCodeLayoutBinding
import com.chat.security.databinding.ActPublicKeyPrivateKeyLayoutBinding
import com.chat.security.databinding.ActPublicKeyPrivateKeyLayoutBindingImpl
import com.chat.security.databinding.ActSecurityLayoutBinding
import com.chat.uikit.databinding.ActChatLayoutBinding
import com.chat.uikit.databinding.ActTabMainBinding
import com.chat.uikit.databinding.ItemChatConvLayoutBinding
import com.chat.uikit.databinding.TabItemBinding
import com.chat.uikit.databinding.VrFloatingRoomBinding
import com.chat.uikit.databinding.WkItemChatToolBarBinding
import com.chat.uikit.databinding.ActivityBlindBoxDetailBinding
import com.chat.uikit.databinding.ActivityMainHomeBinding
import com.chat.uikit.databinding.ActivityMangHeCangKuBinding
import com.chat.uikit.databinding.ActivitySuiPianDetailBinding
import com.chat.uikit.databinding.ActivitySuiPianMarketBinding
import com.chat.uikit.databinding.ChatItemBlindBoxBinding
import com.chat.uikit.databinding.ChatItemImgBinding
import com.chat.uikit.databinding.DialogBlindBoxClaimBinding
import com.chat.uikit.databinding.ItemAssetBinding
import com.chat.uikit.databinding.ItemEvmFragMeLayoutBinding
import com.chat.uikit.databinding.ItemFragNewMeLayoutBinding
import com.chat.uikit.databinding.ItemHotDappBinding
import com.chat.uikit.databinding.ItemProductBinding
import com.chat.uikit.databinding.ItemProductImageBinding
import com.chat.uikit.databinding.ItemTransactionBinding
import com.chat.uikit.databinding.LayoutTopTitleBinding
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every hand-written binding inflates its layout and finds each view it binds, with the type it casts to. */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    /**
     * AppTheme wraps the application context so theme attributes used by the layouts resolve
     * during inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(
        ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    )

    /**
     * Each factory runs in turn, and the first one that throws ends the test, so later bindings in
     * the same call go unchecked.
     */
    private fun check(vararg inflate: (LayoutInflater) -> ViewBinding) {
        for (f in inflate) {
            val binding = f(inflater)
            val parent = FrameLayout(inflater.context)
            parent.addView(binding.root)
            // Width is exactly 1080 px and height at most 1920 px, so a taller layout is capped,
            // and layout then uses the height that measuring chose.
            parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            parent.layout(0, 0, 1080, parent.measuredHeight)
        }
    }

    @Test
    fun appBaseLoginAdvancedAndPinnedBindings() = check(
        { PrivacyAgreementDialogViewBinding.inflate(it) },
        { ActNewVersionLayoutBinding.inflate(it) },
        { ActCreateAccountLayoutBinding.inflate(it) },
        { ActNewLoginLayoutBinding.inflate(it) },
        { ItemChatBgBinding.inflate(it) },
        { ActPinnedMessageListLayoutBinding.inflate(it) },
    )

    @Test
    fun securityBindings() {
        // The two view-binding security layouts go through check(), and the data-binding one is
        // checked by hand below.
        check({ ActPinCodeLayoutBinding.inflate(it) }, { ActSecurityLayoutBinding.inflate(it) })
        // the data-binding layout goes through DataBindingUtil and the app's mapper to its Impl
        val keys = ActPublicKeyPrivateKeyLayoutBinding.inflate(inflater)
        // The static inflate returns the generated Impl, not only the abstract type.
        assertTrue(keys is ActPublicKeyPrivateKeyLayoutBindingImpl)
        // The root's tag holds the binding object, the same instance that inflate returned.
        assertSame(keys, keys.root.tag)
        // tvPublicKey's direct parent is the view bound as llCopy1.
        assertSame(keys.tvPublicKey.parent, keys.llCopy1)
        // bind() on an already inflated root yields the same tvPrivateKey view instance.
        assertSame(keys.tvPrivateKey, ActPublicKeyPrivateKeyLayoutBinding.bind(keys.root).tvPrivateKey)
    }

    @Test
    fun uikitBlindBoxFragmentAndProductBindings() = check(
        { ActivityBlindBoxDetailBinding.inflate(it) },
        { ActivityMainHomeBinding.inflate(it) },
        { ActivityMangHeCangKuBinding.inflate(it) },
        { ActivitySuiPianDetailBinding.inflate(it) },
        { ActivitySuiPianMarketBinding.inflate(it) },
        { ItemProductBinding.inflate(it) },
        { ItemProductImageBinding.inflate(it) },
        { LayoutTopTitleBinding.inflate(it) },
        { ActChatLayoutBinding.inflate(it) },
        { ActTabMainBinding.inflate(it) },
        { ItemChatConvLayoutBinding.inflate(it) },
        { TabItemBinding.inflate(it) },
        { VrFloatingRoomBinding.inflate(it) },
        { WkItemChatToolBarBinding.inflate(it) },
    )

    @Test
    fun uikitChatWalletAndMeItemBindings() = check(
        { ChatItemBlindBoxBinding.inflate(it) },
        { ChatItemImgBinding.inflate(it) },
        { DialogBlindBoxClaimBinding.inflate(it) },
        { ItemAssetBinding.inflate(it) },
        { ItemTransactionBinding.inflate(it) },
        { ItemHotDappBinding.inflate(it) },
        { ItemEvmFragMeLayoutBinding.inflate(it) },
        { ItemFragNewMeLayoutBinding.inflate(it) },
    )
}
