/*
 * Hosts a Compose screen listing the user's own posted items, with system bar icons matched to the
 * light or dark theme. Creating or editing a post opens SquarePublishActivity for a result, and a
 * RESULT_OK return (set after a successful save) makes the view model reload the list. Opening an
 * item's detail starts an activity without awaiting a result.
 */
package com.chat.uikit.square.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.chat.base.ui.Theme
import com.chat.uikit.square.compose.SquareMyPostedScreen
import com.chat.uikit.square.compose.SquareTheme
import com.chat.uikit.square.viewmodel.SquareMyPostedViewModel

class SquareMyPostedActivity : AppCompatActivity() {

    private lateinit var viewModel: SquareMyPostedViewModel

    /**
     * A back-out returns a code other than RESULT_OK, so the list is not reloaded.
     */
    private val publishLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) viewModel.refresh()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The launcher callback reads this field, so it must be set before any launch.
        viewModel = ViewModelProvider(this)[SquareMyPostedViewModel::class.java]

        val isDark = Theme.isDark()
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // A dark theme needs light icons, so each flag is the inverse of isDark.
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark

        setContent {
            SquareTheme(isDark) {
                SquareMyPostedScreen(
                    viewModel = viewModel,
                    onBack = { finish() },
                    onCreateClick = {
                        publishLauncher.launch(SquarePublishActivity.createIntent(this))
                    },
                    onOpenEdit = { itemNo ->
                        publishLauncher.launch(
                            SquarePublishActivity.createIntent(this, itemNo),
                        )
                    },
                    onOpenDetail = { itemNo ->
                        startActivity(SquareItemDetailActivity.createIntent(this, itemNo))
                    },
                )
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SquareMyPostedActivity::class.java)
        }
    }
}
