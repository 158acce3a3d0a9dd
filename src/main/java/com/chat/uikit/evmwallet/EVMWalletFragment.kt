/*
 * Hosts the EVM wallet UI inside a fragment. onCreateView initializes the four wallet stores and
 * then returns a ComposeView that renders EVMWalletNavGraph. A scan launched from the graph
 * returns through scanLauncher into scannedAddress, which the graph reads during composition and
 * can reset through its clear callback. onResume recolors the host activity's system bars to match
 * the current theme.
 */
package com.chat.uikit.evmwallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.chat.base.evmwallet.store.EVMAssetPlatformLoader
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.base.ui.Theme
import com.chat.scan.WKScanActivity
import com.chat.uikit.evmwallet.activity.EVMWalletNavGraph

class EVMWalletFragment : Fragment() {

    /**
     * Compose state, so a write from the launcher callback recomposes the ComposeView with the new
     * address; an empty string means no scanned address is pending.
     */
    private val scannedAddress = mutableStateOf("")

    /**
     * Registered as a field initializer so the registration happens before the fragment reaches
     * the created state; a result other than RESULT_OK leaves the previous value untouched.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A null result intent or a missing "scan_result" extra stores an empty string.
            scannedAddress.value = result.data?.getStringExtra("scan_result") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The stores are initialized before composition because EVMWalletNavGraph reads
        // EVMWalletStore.wallets to choose its start destination.
        EVMWalletStore.init(context)
        EVMAssetPlatformLoader.init(context)
        EVMCustomNetworkStore.init(context)
        EVMCustomTokenStore.init(context)
        return ComposeView(context).apply {
            setContent {
                val isDark = Theme.isDark()
                // Leave the fragment via the back stack; finish the host when nothing can be popped
                val onBack = remember {
                    {
                        val popped = parentFragmentManager.popBackStackImmediate()
                        if (!popped) {
                            requireActivity().finish()
                        }
                    }
                }
                // remember keeps one lambda instance across recompositions, so the graph receives
                // the same callback each time.
                val onScan = remember {
                    {
                        val intent = Intent(requireContext(), WKScanActivity::class.java)
                        intent.putExtra("return_raw_result", true)
                        scanLauncher.launch(intent)
                    }
                }
                EVMWalletNavGraph(
                    isDark = isDark,
                    onExitWallet = onBack,
                    scannedAddress = scannedAddress.value,
                    onClearScannedAddress = remember { { scannedAddress.value = "" } },
                    onLaunchScan = onScan
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the host window's bar colors are set again each time the
        // fragment becomes visible.
        val isDark = Theme.isDark()
        val window = requireActivity().window
        val bgColor = android.graphics.Color.parseColor(if (isDark) "#1C1C1E" else "#F8F8F8")
        window.statusBarColor = bgColor
        window.navigationBarColor = bgColor
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Light-appearance bar icons are requested only when the theme is not dark.
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
    }
}
