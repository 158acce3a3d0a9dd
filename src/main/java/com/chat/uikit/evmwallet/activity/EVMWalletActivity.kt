/*
 * Provides a standalone activity host for the EVM wallet, along with EVMWalletNavGraph, the
 * composable navigation graph that EVMWalletFragment also renders. start() passes the dark-mode
 * flag in the intent, and onCreate reads it, sets the bar icon appearance, initializes the stores
 * and composes the graph. Scan results go from scanLauncher into scannedAddress, which is handed
 * to the send and add-token routes together with callbacks to launch a scan or clear the value.
 * The graph chooses its start destination from whether any wallet exists and shares one
 * EVMNavViewModel across most routes.
 */
package com.chat.uikit.evmwallet.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.chat.base.evmwallet.store.EVMAssetPlatformLoader
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.scan.WKScanActivity
import com.chat.uikit.evmwallet.compose.EVMAddTokenScreen
import com.chat.uikit.evmwallet.compose.EVMCustomNetworkScreen
import com.chat.uikit.evmwallet.compose.EVMExportKeyScreen
import com.chat.uikit.evmwallet.compose.EVMImportKeyScreen
import com.chat.uikit.evmwallet.compose.EVMManageWalletsScreen
import com.chat.uikit.evmwallet.compose.EVMNetworkSelectScreen
import com.chat.uikit.evmwallet.compose.EVMReceiveScreen
import com.chat.uikit.evmwallet.compose.EVMSendScreen
import com.chat.uikit.evmwallet.compose.EVMTokenDetailScreen
import com.chat.uikit.evmwallet.compose.EVMTxDetailScreen
import com.chat.uikit.evmwallet.compose.EVMTxHistoryScreen
import com.chat.uikit.evmwallet.compose.EVMWalletDetailScreen
import com.chat.uikit.evmwallet.compose.EVMWalletScreen
import com.chat.uikit.evmwallet.compose.EVMWalletSetupScreen
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel

class EVMWalletActivity : FragmentActivity() {

    /**
     * Compose state read inside setContent, so a new scan result recomposes the graph; an empty
     * string means nothing is pending.
     */
    private val scannedAddress = mutableStateOf("")

    /**
     * The registration must be a field initializer so it happens before onCreate; cancelled scans
     * keep the old value.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            scannedAddress.value = result.data?.getStringExtra("scan_result") ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws edge to edge, and the graph's Box paints pageBackground across the whole
        // window.
        enableEdgeToEdge()
        // Defaults to light mode when the activity is launched without the extra, for example
        // without going through start().
        val isDarkMode = intent.getBooleanExtra(EXTRA_DARK_MODE, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDarkMode
            isAppearanceLightNavigationBars = !isDarkMode
        }
        // Initialization must come before setContent because the graph's start destination reads
        // EVMWalletStore.wallets.
        EVMWalletStore.init(this)
        EVMAssetPlatformLoader.init(this)
        EVMCustomNetworkStore.init(this)
        EVMCustomTokenStore.init(this)
        setContent {
            // Exiting the wallet finishes the whole activity rather than popping a fragment back
            // stack.
            val onBack = remember { { finish() } }
            val onScan = remember {
                {
                    val intent = Intent(this@EVMWalletActivity, WKScanActivity::class.java)
                    intent.putExtra("return_raw_result", true)
                    scanLauncher.launch(intent)
                }
            }
            EVMWalletNavGraph(
                isDark = isDarkMode,
                onExitWallet = onBack,
                scannedAddress = scannedAddress.value,
                onClearScannedAddress = remember { { scannedAddress.value = "" } },
                onLaunchScan = onScan
            )
        }
    }

    companion object {
        const val EXTRA_DARK_MODE = "extra_dark_mode"

        /**
         * Any Context works here; isDark is passed as EXTRA_DARK_MODE and read back in onCreate.
         */
        fun start(context: Context, isDark: Boolean = false) {
            val intent = Intent(context, EVMWalletActivity::class.java)
            intent.putExtra(EXTRA_DARK_MODE, isDark)
            context.startActivity(intent)
        }
    }
}

/**
 * isDark selects the theme, onExitWallet leaves the host, and the three scan parameters carry the
 * host's pending scanned address and its launch and clear actions into the send and add-token
 * routes.
 */
@Composable
fun EVMWalletNavGraph(
    isDark: Boolean = false,
    onExitWallet: () -> Unit = {},
    scannedAddress: String = "",
    onClearScannedAddress: () -> Unit = {},
    onLaunchScan: () -> Unit = {},
) {
    EVMWalletTheme(isDark) {
        val colors = LocalEVMColors.current
        val navController = rememberNavController()
        // The view model is obtained outside NavHost, so it is scoped to the host's
        // ViewModelStoreOwner and every route that receives vm shares the same instance.
        val vm = viewModel<EVMNavViewModel>()
        // Keyless remember computes this only once, so a wallet added later does not change the
        // start route; for example, zero wallets starts at "evm_setup".
        val startDest = remember {
            if (EVMWalletStore.wallets.isNotEmpty()) "evm_wallet" else "evm_setup"
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.pageBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            NavHost(
                navController = navController,
                startDestination = startDest,
            ) {
                composable("evm_setup") {
                    EVMWalletSetupScreen(navController, isDark, onExitWallet)
                }
                // The query form defaults create to true, and the bare route registered below also
                // always passes true.
                composable(
                    "evm_network_select_create?create={create}",
                    arguments = listOf(navArgument("create") { type = NavType.BoolType; defaultValue = true })
                ) { backStackEntry ->
                    val isCreate = backStackEntry.arguments?.getBoolean("create") ?: true
                    EVMNetworkSelectScreen(navController, isCreate, isDark)
                }
                composable("evm_network_select_create") {
                    EVMNetworkSelectScreen(navController, true, isDark)
                }
                // No type is given for network, so its string default "Ethereum" sets its type;
                // create defaults to false.
                composable(
                    "evm_import_key?network={network}&create={create}",
                    arguments = listOf(
                        navArgument("network") { defaultValue = "Ethereum" },
                        navArgument("create") { type = NavType.BoolType; defaultValue = false }
                    )
                ) { backStackEntry ->
                    val network = backStackEntry.arguments?.getString("network") ?: "Ethereum"
                    // The fallbacks repeat the declared defaults and apply only when the entry has
                    // no arguments bundle.
                    val isCreate = backStackEntry.arguments?.getBoolean("create") ?: false
                    EVMImportKeyScreen(navController, network, isCreate, isDark)
                }
                // The bare route omits network and create and leaves them to EVMImportKeyScreen's
                // own parameter defaults.
                composable("evm_import_key") {
                    EVMImportKeyScreen(navController, isDark = isDark)
                }
                composable("evm_wallet") {
                    EVMWalletScreen(navController, isDark, vm, onExitWallet)
                }
                composable("evm_receive") {
                    EVMReceiveScreen(navController, isDark, vm)
                }
                composable("evm_send") {
                    // The send screen gets all three scan parameters, so it can start a scan and
                    // later see the result through scannedAddress.
                    EVMSendScreen(navController, scannedAddress, onClearScannedAddress, onLaunchScan, isDark, vm)
                }
                composable("evm_token_detail") {
                    EVMTokenDetailScreen(navController, isDark, vm)
                }
                composable("evm_tx_history") {
                    EVMTxHistoryScreen(navController, isDark, vm)
                }
                composable("evm_tx_detail") {
                    EVMTxDetailScreen(navController, isDark, vm)
                }
                composable("evm_manage_wallets") {
                    EVMManageWalletsScreen(navController, vm, isDark)
                }
                // The index comes from the path; for example, "evm_wallet_detail/2" gives 2, and
                // the default is 0.
                composable(
                    "evm_wallet_detail/{index}",
                    arguments = listOf(navArgument("index") { type = NavType.IntType; defaultValue = 0 })
                ) { backStackEntry ->
                    val index = backStackEntry.arguments?.getInt("index") ?: 0
                    EVMWalletDetailScreen(navController, vm, index, isDark)
                }
                composable(
                    "evm_export_key/{index}",
                    arguments = listOf(navArgument("index") { type = NavType.IntType; defaultValue = 0 })
                ) { backStackEntry ->
                    val index = backStackEntry.arguments?.getInt("index") ?: EVMWalletStore.activeIndex
                    EVMExportKeyScreen(navController, index, isDark)
                }
                composable("evm_custom_network") {
                    EVMCustomNetworkScreen(navController, vm, isDark)
                }
                composable("evm_add_token") {
                    // Add-token shares the single scannedAddress with send, so a scan started from
                    // either screen stays visible to both until it is cleared.
                    EVMAddTokenScreen(navController, vm, scannedAddress, onClearScannedAddress, onLaunchScan, isDark)
                }
            }
        }
    }
}
