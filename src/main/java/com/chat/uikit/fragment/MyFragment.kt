/*
 * Hosts the "Me" tab as a Compose screen. The ComposeView's content reads the user's uid and name
 * from WKConfig and passes them to MyScreen inside MyScreenTheme, which is dark when
 * Theme.isDark() is true. The fragment also builds every entry as a GridItem. labItems is a list
 * of groups, with four lab entries in the first and the voice-room entry in the second.
 * squareOrderItems holds the three marketplace entries. Each item's lambda starts its activity
 * from the fragment's context.
 */
package com.chat.uikit.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.chat.base.config.WKConfig
import com.chat.base.ui.Theme
import com.chat.uikit.R
import com.chat.uikit.fragment.compose.GridItem
import com.chat.uikit.fragment.compose.MyScreen
import com.chat.uikit.fragment.compose.MyScreenTheme
import com.chat.uikit.wallet.activity.BlindBoxListActivity
import com.chat.uikit.wallet.activity.FragmentHistoryActivity
import com.chat.uikit.wallet.activity.InvitationActivity
import com.chat.uikit.wallet.activity.SuiPianMarketActivity
import com.chat.uikit.square.activity.SquareMyOrdersActivity
import com.chat.uikit.square.activity.SquareMyPostedActivity
import com.chat.uikit.square.model.OrderListRole
import com.chat.uikit.voiceroom.activity.VoiceRoomListActivity
import com.lorvevan.wukongim.entity.WKChannelType

/**
 * 「我的」标签：当前用户的昵称、账号与头像，以及功能入口。
 */
class MyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The uid is read once and used twice: as the displayed account and as the
                // personal channel id below.
                val uid = WKConfig.getInstance().uid
                // Theme.isDark() and WKConfig are read during composition, so their values come
                // from when the content composes.
                MyScreenTheme(isDarkTheme = Theme.isDark()) {
                    MyScreen(
                        userName = WKConfig.getInstance().userName,
                        userAccount = uid,
                        channelId = uid,
                        channelType = WKChannelType.PERSONAL,
                        labItems = listOf(
                            listOf(
                                GridItem(-1, getString(R.string.invitation_entry), Icons.Filled.PersonAdd) {
                                    startActivity(Intent(requireContext(), InvitationActivity::class.java))
                                },
                                GridItem(-1, getString(R.string.lab_blind_boxes), Icons.Filled.CardGiftcard) {
                                    startActivity(Intent(requireContext(), BlindBoxListActivity::class.java))
                                },
                                GridItem(-1, getString(R.string.lab_fragment_market), Icons.Filled.Storefront) {
                                    startActivity(Intent(requireContext(), SuiPianMarketActivity::class.java))
                                },
                                GridItem(-1, getString(R.string.lab_fragment_history), Icons.Filled.History) {
                                    startActivity(Intent(requireContext(), FragmentHistoryActivity::class.java))
                                },
                            ),
                            listOf(
                                GridItem(-1, getString(R.string.voice_room_lab_entry), Icons.Filled.GraphicEq) {
                                    startActivity(Intent(requireContext(), VoiceRoomListActivity::class.java))
                                },
                            ),
                        ),
                        squareOrderItems = listOf(
                            GridItem(-1, getString(R.string.square_order_bought), Icons.Filled.ShoppingCart) {
                                // Bought and sold orders open the same activity. Only the
                                // OrderListRole passed to createIntent differs.
                                startActivity(SquareMyOrdersActivity.createIntent(requireContext(), OrderListRole.Buy))
                            },
                            GridItem(-1, getString(R.string.square_order_sold), Icons.Filled.Sell) {
                                startActivity(SquareMyOrdersActivity.createIntent(requireContext(), OrderListRole.Sell))
                            },
                            GridItem(-1, getString(R.string.square_my_posted), Icons.Filled.Storefront) {
                                // Posted items use a separate activity whose intent needs no role.
                                startActivity(SquareMyPostedActivity.createIntent(requireContext()))
                            },
                        ),
                    )
                }
            }
        }
    }
}
