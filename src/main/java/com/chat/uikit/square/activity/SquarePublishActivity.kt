package com.chat.uikit.square.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.chat.base.ui.Theme
import com.chat.uikit.square.compose.SquarePublishScreen
import com.chat.uikit.square.compose.SquareTheme
import com.chat.uikit.square.viewmodel.SquarePublishViewModel

class SquarePublishActivity : AppCompatActivity() {

    private lateinit var viewModel: SquarePublishViewModel
    private lateinit var imagePicker: SquarePublishImagePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        viewModel = ViewModelProvider(this)[SquarePublishViewModel::class.java]
        imagePicker = SquarePublishImagePicker(this) { imagePaths ->
            viewModel.addImages(imagePaths)
        }

        val isDark = Theme.isDark()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark

        // A missing extra becomes an empty string. createIntent never puts a blank number, so a
        // blank value here always means a new post.
        val itemNo = intent.getStringExtra(EXTRA_ITEM_NO).orEmpty()
        // A new post (no item to edit) resumes the latest saved draft, if any.
        if (itemNo.isBlank()) {
            viewModel.loadLatestDraftIfAny()
        }

        setContent {
            SquareTheme(isDark) {
                // On save, the draft is cleared and RESULT_OK is set before finish so the caller
                // reloads its list. Backing out skips all three and keeps the draft. Each pick
                // passes the current image count to the picker before the camera or album opens.
                SquarePublishScreen(
                    viewModel = viewModel,
                    itemNo = itemNo,
                    onBack = { finish() },
                    onSaveSuccess = {
                        viewModel.clearDraft()
                        setResult(RESULT_OK)
                        finish()
                    },
                    onPickCamera = { currentCount ->
                        imagePicker.preparePick(currentCount)
                        imagePicker.openCamera()
                    },
                    onPickAlbum = { currentCount ->
                        imagePicker.preparePick(currentCount)
                        imagePicker.openAlbum()
                    },
                )
            }
        }
    }

    companion object {
        private const val EXTRA_ITEM_NO = "extra_item_no"

        fun createIntent(context: Context, itemNo: String? = null): Intent {
            return Intent(context, SquarePublishActivity::class.java).apply {
                // Null or blank numbers are left out, so the extra is absent for a new post.
                if (!itemNo.isNullOrBlank()) {
                    putExtra(EXTRA_ITEM_NO, itemNo)
                }
            }
        }
    }
}
