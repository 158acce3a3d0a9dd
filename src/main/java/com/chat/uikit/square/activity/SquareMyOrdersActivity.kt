/*
 * Lists the current user's orders, either as buyer or as seller, in a Compose screen. The role
 * travels as a string extra. onCreate decodes it, stores it on the activity-scoped view model
 * before building the UI, and uses it to choose the screen title. Chat and item callbacks from the
 * screen are ignored when their id is blank. A valid item number opens SquareItemDetailActivity
 * through its createIntent.
 */
package com.chat.uikit.square.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.chat.base.endpoint.entity.ChatViewMenu
import com.chat.base.ui.Theme
import com.chat.uikit.chat.manager.WKIMUtils
import com.chat.uikit.square.compose.SquareMyOrdersScreen
import com.chat.uikit.square.compose.SquareTheme
import com.chat.uikit.square.model.OrderListRole
import com.chat.uikit.square.viewmodel.SquareMyOrdersViewModel
import com.lorvevan.wukongim.entity.WKChannelType

class SquareMyOrdersActivity : AppCompatActivity() {

    private lateinit var role: OrderListRole
    private lateinit var viewModel: SquareMyOrdersViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // getStringExtra returns null when the extra is absent, and that null is passed straight
        // to fromExtra.
        role = OrderListRole.fromExtra(intent.getStringExtra(EXTRA_ROLE))
        viewModel = ViewModelProvider(this).get(SquareMyOrdersViewModel::class.java)
        // The role is reassigned from the intent on every onCreate, including after recreation,
        // when the view model instance itself is kept.
        viewModel.role = role

        val isDark = Theme.isDark()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark

        // Because this when is used as a value, it must cover every role, so adding a role means
        // adding its title here.
        val titleRes = when (role) {
            OrderListRole.Buy -> com.chat.uikit.R.string.square_order_bought
            OrderListRole.Sell -> com.chat.uikit.R.string.square_order_sold
        }

        setContent {
            SquareTheme(isDarkTheme = isDark) {
                SquareMyOrdersScreen(
                    viewModel = viewModel,
                    role = role,
                    titleResId = titleRes,
                    onBack = { finish() },
                    onChatClick = { uid ->
                        if (uid.isNotBlank()) {
                            // A blank uid does nothing, so no chat is opened with an empty channel
                            // id.
                            WKIMUtils.getInstance().startChatActivity(
                                ChatViewMenu(this, uid, WKChannelType.PERSONAL, 0L, true)
                            )
                        }
                    },
                    onOpenItem = { itemNo ->
                        if (itemNo.isNotBlank()) {
                            // Blank item numbers are filtered here, so the detail screen is never
                            // started from this list with an empty number.
                            startActivity(SquareItemDetailActivity.createIntent(this, itemNo))
                        }
                    }
                )
            }
        }
    }

    companion object {
        private const val EXTRA_ROLE = "extra_role"
        fun createIntent(context: Context, role: OrderListRole): Intent {
            return Intent(context, SquareMyOrdersActivity::class.java).apply {
                // Buy is written as "buy" and every other role as "sell". fromExtra must map these
                // same strings back, or the role is lost on launch.
                putExtra(EXTRA_ROLE, if (role == OrderListRole.Buy) "buy" else "sell")
            }
        }
    }
}
