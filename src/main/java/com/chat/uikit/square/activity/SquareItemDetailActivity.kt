/*
 * Shows the detail of one square item in a Compose screen, identified by the item number carried
 * in the launching intent. createIntent stores that number and onCreate reads it back. onCreate
 * then sets the system bar icon colours to match the app theme and passes the number, an
 * activity-scoped view model and two callbacks to SquareItemDetailScreen. The back callback closes
 * the activity, and the chat callback opens a personal chat with the seller uid the screen
 * supplies.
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
import com.chat.uikit.square.compose.SquareItemDetailScreen
import com.chat.uikit.square.compose.SquareTheme
import com.chat.uikit.square.viewmodel.SquareItemDetailViewModel
import com.lorvevan.wukongim.entity.WKChannelType

class SquareItemDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The theme is read once and used for both the bar icons and SquareTheme, so the two
        // always agree.
        val isDark = Theme.isDark()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // In a light theme the status bar icons are drawn dark so they stay visible on a light
        // background, and the reverse in a dark theme.
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark

        // A missing extra becomes an empty string, so the screen receives an empty item number
        // rather than null.
        val itemNo = intent.getStringExtra(EXTRA_ITEM_NO) ?: ""
        // ViewModelProvider(this) returns the same instance after a configuration change, so
        // loaded data survives rotation.
        val viewModel = ViewModelProvider(this).get(SquareItemDetailViewModel::class.java)

        setContent {
            SquareTheme(isDarkTheme = isDark) {
                SquareItemDetailScreen(
                    itemNo = itemNo,
                    viewModel = viewModel,
                    onBackPress = { finish() },
                    onChat = { sellerUid ->
                        WKIMUtils.getInstance().startChatActivity(
                            ChatViewMenu(this, sellerUid, WKChannelType.PERSONAL, 0L, true)
                        )
                    }
                )
            }
        }
    }

    companion object {
        private const val EXTRA_ITEM_NO = "extra_item_no"

        /**
         * This is the only code here that writes the extra, and its key is private, so callers
         * should launch through this method.
         */
        fun createIntent(context: Context, itemNo: String): Intent {
            return Intent(context, SquareItemDetailActivity::class.java).apply {
                putExtra(EXTRA_ITEM_NO, itemNo)
            }
        }
    }
}
