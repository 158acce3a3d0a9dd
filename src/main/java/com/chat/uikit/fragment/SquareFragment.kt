/*
 * Hosts the square feed as a Compose screen backed by a fragment-scoped SquareViewModel. onCreate
 * must obtain the view model before the view is created, because both the composable and the
 * publish callback read it. Publishing opens an activity, and an OK result from it triggers a feed
 * refresh. Tapping an item opens its detail activity by item number. On each resume, the system
 * bar icons are switched to match the current theme.
 */
package com.chat.uikit.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.chat.base.ui.Theme
import com.chat.uikit.square.activity.SquareItemDetailActivity
import com.chat.uikit.square.activity.SquarePublishActivity
import com.chat.uikit.square.compose.SquareScreen
import com.chat.uikit.square.compose.SquareTheme
import com.chat.uikit.square.viewmodel.SquareViewModel

class SquareFragment : Fragment() {

    private lateinit var squareViewModel: SquareViewModel

    /**
     * Registered as a property initializer so that it exists before the fragment is created, as
     * the activity result API requires.
     */
    private val publishLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            squareViewModel.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        squareViewModel = ViewModelProvider(this)[SquareViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            SquareTheme(isDarkTheme = Theme.isDark()) {
                SquareScreen(
                    viewModel = squareViewModel,
                    onPublish = { publishLauncher.launch(Intent(requireContext(), SquarePublishActivity::class.java)) },
                    onItemClick = { item ->
                        startActivity(
                            SquareItemDetailActivity.createIntent(requireContext(), item.itemNo)
                        )
                    },
                )
            }
        }
        return composeView
    }

    override fun onResume() {
        super.onResume()
        val isDark = com.chat.base.ui.Theme.isDark()
        val windowInsetsController = WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView)
        // A light bar appearance means dark icons, so it is enabled only for the light theme.
        windowInsetsController.isAppearanceLightStatusBars = !isDark
        windowInsetsController.isAppearanceLightNavigationBars = !isDark
    }
}
