/*
 * Hosts the wallet tab as a Compose screen. onCreate gets a WalletViewModel scoped to this
 * fragment. onCreateView builds a ComposeView that draws WalletScreen inside WalletTheme and turns
 * its callbacks into launches of the send, receive, history and EVM wallet activities, or into a
 * coming-soon toast. onResume sets the system bar icon contrast from Theme.isDark() and asks the
 * view model to fetch data, so the same view model instance feeds both the UI and each refresh.
 */
package com.chat.uikit.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.chat.base.ui.Theme
import com.chat.uikit.R
import com.chat.uikit.evmwallet.activity.EVMWalletActivity
import com.chat.uikit.wallet.activity.ReceiveCryptoActivity
import com.chat.uikit.wallet.activity.SendCryptoActivity
import com.chat.uikit.wallet.activity.TransactionHistoryActivity
import com.chat.uikit.wallet.compose.WalletScreen
import com.chat.uikit.wallet.compose.WalletTheme
import com.chat.uikit.wallet.viewmodel.WalletViewModel
import com.luck.picture.lib.utils.ToastUtils

/**
 * Wallet Fragment hosted in the main tabs.
 * Renders [WalletScreen] via ComposeView.
 */
class WalletFragment : Fragment() {

    /**
     * Assigned in onCreate, which runs before onCreateView and onResume read it; touching it
     * earlier throws.
     */
    private lateinit var walletViewModel: WalletViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the instance to this fragment, so it survives
        // configuration changes.
        walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                WalletTheme(Theme.isDark()) {
                    WalletScreen(
                        viewModel = walletViewModel,
                        onSend = {
                            startActivity(Intent(requireContext(), SendCryptoActivity::class.java))
                        },
                        onReceive = {
                            startActivity(Intent(requireContext(), ReceiveCryptoActivity::class.java))
                        },
                        onHistory = {
                            startActivity(Intent(requireContext(), TransactionHistoryActivity::class.java))
                        },
                        onComingSoon = {
                            ToastUtils.showToast(
                                context,
                                context.getString(R.string.wallet_coming_soon)
                            )
                        },
                        onEvm = {
                            // Opens the EVM wallet with the current theme.
                            EVMWalletActivity.start(
                                requireContext(),
                                isDark = Theme.isDark()
                            )
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(requireActivity().window, requireActivity().window.decorView).apply {
            // A light status bar means dark icons, so the flag is inverted: a light theme gets
            // dark icons.
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        // Runs on every resume, so data reloads after returning from the activities launched
        // above.
        walletViewModel.fetchData()
    }
}
