/*
 * Renders the EVM wallet home screen: a header, a wallet and network selector, a balance card, a
 * token list and two switch sheets, all inside a pull-to-refresh list. The active wallet comes
 * from EVMWalletStore and the token data from EVMWalletViewModel's uiState. Several effects keep
 * that data matched to the current wallet and network. Each time the context changes, they call
 * prepareForContextChange before load(forceRefresh = true). Navigation uses string routes, and
 * before a token-specific route the chosen token is written into the shared
 * EVMNavViewModel.selectedToken.
 */
package com.chat.uikit.evmwallet.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMWalletViewModel

/**
 * The vm parameter defaults to viewModel(), so its state outlives recomposition. navVm is supplied
 * by the caller, and this screen writes selectedToken to it before navigating.
 */
@Composable
fun EVMWalletScreen(
    navController: NavController,
    isDark: Boolean = false,
    navVm: EVMNavViewModel,
    onExitWallet: () -> Unit = {},
    vm: EVMWalletViewModel = viewModel()
) {
    EVMWalletTheme(isDark = isDark) {
        val colors   = LocalEVMColors.current
        val context  = LocalContext.current
        val state    by vm.uiState.collectAsState()
        val wallet   = EVMWalletStore.activeWallet
        // network is null when there is no active wallet or when the wallet's selectedNetwork key
        // matches no config. Either null stops the context reset below and blanks the displayed
        // balance.
        val network  = wallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        // These sheet flags use remember, not rememberSaveable, so an open sheet is closed again
        // after a configuration change.
        var showWalletSwitch  by remember { mutableStateOf(false) }
        var showNetworkSwitch by remember { mutableStateOf(false) }

        val homeRefreshTrigger by navVm.homeRefreshTrigger.collectAsState()

        // This runs once when the screen enters composition. It loads only if no tokens are held
        // yet, so a retained view model that already has tokens does not refetch here.
        LaunchedEffect(Unit) {
            if (vm.uiState.value.tokens.isEmpty()) vm.load()
        }

        // Reset the view model when it is bound to another wallet/network than the active one.
        LaunchedEffect(wallet?.evmAddress, wallet?.selectedNetwork) {
            // If there is no wallet or its network can't be resolved, the effect returns without
            // resetting, since there is no context to compare against.
            val currentWallet = wallet ?: return@LaunchedEffect
            val currentNetwork = network ?: return@LaunchedEffect
            // The effect restarts whenever the address or network key changes. The reload happens
            // only if the view model is still bound to a different pair.
            if (!vm.isContextCurrent(currentWallet.evmAddress, currentNetwork.storageKey)) {
                vm.prepareForContextChange()
                vm.load(forceRefresh = true)
            }
        }

        LaunchedEffect(homeRefreshTrigger) {
            // A null trigger counts as 0, so only a positive value resets and reloads. Because the
            // effect is keyed on the value, emitting the same positive number twice does not run
            // it again.
            if ((homeRefreshTrigger ?: 0) > 0) {
                // The flag is cleared before reloading, which marks the pending refresh request as
                // handled.
                navVm.walletHomeNeedsRefresh = false
                vm.prepareForContextChange()
                vm.load(forceRefresh = true)
            }
        }

        // Only toast errors while tokens are already shown and nothing is loading.
        LaunchedEffect(state.errorMsg) {
            val err = state.errorMsg
            // This effect is keyed on errorMsg, so the same message appearing again does not toast
            // twice. When no tokens are shown, the error is left to the assets section.
            if (err != null && state.tokens.isNotEmpty() && !state.isLoading && !state.isRefreshing) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
            }
        }

        // The lambda is rebuilt only when wallet or context changes. With no address it does
        // nothing, and there is no copy and no toast.
        val copyAddress: () -> Unit = remember(wallet, context) {
            {
                wallet?.evmAddress?.let { addr ->
                    val cm = context.getSystemService(ClipboardManager::class.java)
                    cm?.setPrimaryClip(ClipData.newPlainText("addr", addr))
                    Toast.makeText(context, context.getString(R.string.evm_wallet_address_copied), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // popBackStack returns false when nothing is left to pop. In that case onExitWallet leaves
        // the wallet instead.
        val exitOrPop: () -> Unit = remember(navController, onExitWallet) {
            { if (!navController.popBackStack()) onExitWallet() }
        }
        // System back goes through the same exitOrPop path as the header back action.
        BackHandler { exitOrPop() }

        val openWalletManagement: () -> Unit = remember(navController) {
            { navController.navigate("evm_manage_wallets") }
        }

        Scaffold(
            topBar = {
                WalletScreenHeader(
                    colors = colors,
                    onBack = exitOrPop,
                    onOpenWalletManagement = openWalletManagement
                )
            },
            containerColor = colors.pageBackground
        ) { pv ->
            // Defensive binding: never render the previous context's balance/assets
            // under the new selector.
            val isActiveContextBound = wallet != null &&
                network != null &&
                vm.isContextCurrent(wallet.evmAddress, network.storageKey)
            // When the view model is bound to another wallet or network, an empty list and a total
            // of 0.0 are shown instead of stale data.
            val displayTokens = if (isActiveContextBound) state.tokens else emptyList()
            val displayTotalUsd = if (isActiveContextBound) state.totalUsd else 0.0

            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = remember(vm) { { vm.load(forceRefresh = true, showRefreshIndicator = true) } },
                modifier = Modifier.fillMaxSize().padding(pv)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item {
                        WalletSelectorBar(
                            wallet = wallet,
                            walletName = wallet?.name ?: "",
                            networkKey = network?.storageKey ?: "",
                            networkName = network?.displayName ?: "",
                            colors = colors,
                            onTapWallet  = remember { { showWalletSwitch  = true } },
                            onTapNetwork = remember { { showNetworkSwitch = true } },
                            onCopyAddress = copyAddress
                        )
                    }
                    item {
                        val toggleBalanceVisibility = remember(vm) {
                            { vm.toggleBalanceHidden() }
                        }
                        // Prefer the native token, else the first loaded token.
                        val sendNative = remember(navVm, displayTokens, navController) {
                            {
                                // The lambda is keyed on displayTokens so it reads the current
                                // list. For [USDC, ETH(native)] it picks ETH, for [USDC, DAI] it
                                // picks USDC, and for an empty list selectedToken becomes null.
                                navVm.selectedToken = displayTokens.firstOrNull { it.isNative } ?: displayTokens.firstOrNull()
                                navController.navigate("evm_send")
                            }
                        }
                        val receiveNative = remember(navVm, displayTokens, navController) {
                            {
                                // The token choice mirrors sendNative, so send and receive start
                                // from the same token.
                                navVm.selectedToken = displayTokens.firstOrNull { it.isNative } ?: displayTokens.firstOrNull()
                                navController.navigate("evm_receive")
                            }
                        }
                        val goHistory = remember(navController) {
                            { navController.navigate("evm_tx_history") }
                        }
                        WalletBalanceCard(
                            totalUsd = displayTotalUsd,
                            balanceHidden = state.balanceHidden,
                            colors = colors,
                            onToggleVisibility = toggleBalanceVisibility,
                            onSend = sendNative,
                            onReceive = receiveNative,
                            onGoHistory = goHistory
                        )
                    }
                    item {
                        val addToken = remember(navController) {
                            { navController.navigate("evm_add_token") }
                        }
                        val openTokenDetail = remember(navVm, navController) {
                            { t: EVMToken ->
                                navVm.selectedToken = t
                                // The tapped token is stored on navVm first, so the detail
                                // destination can read it after navigation.
                                navController.navigate("evm_token_detail")
                            }
                        }
                        val reloadTokens = remember(vm) {
                            { vm.load(forceRefresh = true) }
                        }
                        WalletMyAssetsSection(
                            isLoading = state.isLoading && displayTokens.isEmpty(),
                            tokens = displayTokens,
                            balanceHidden = state.balanceHidden,
                            errorMsg = state.errorMsg,
                            colors = colors,
                            onAddToken = addToken,
                            onTokenClick = openTokenDetail,
                            onRetry = reloadTokens
                        )
                    }
                    // This spacer adds 80dp of empty space after the last item.
                    item { Spacer(modifier = Modifier.height(80.dp)) }
                }
            }
        }

        // Sheets
        if (showWalletSwitch) {
            EVMWalletSwitchSheet(
                navController = navController,
                colors = colors,
                onDismiss = remember { { showWalletSwitch = false } },
                onSwitched = remember(vm) {
                    {
                        // The sheet closes first. The view model is then reset before the forced
                        // load, so the old wallet's tokens are not kept during the reload.
                        showWalletSwitch = false
                        vm.prepareForContextChange()
                        vm.load(forceRefresh = true)
                    }
                }
            )
        }

        if (showNetworkSwitch) {
            EVMNetworkSwitchSheet(
                currentKey = wallet?.selectedNetwork ?: "Ethereum",
                colors = colors,
                onDismiss = remember { { showNetworkSwitch = false } },
                onSelect = remember(context, vm) {
                    { key: String ->
                        EVMWalletStore.updateSelectedNetwork(context, EVMWalletStore.activeIndex, key)
                        showNetworkSwitch = false
                        // Reset the view model before loading the newly selected network.
                        vm.prepareForContextChange()
                        vm.load(forceRefresh = true)
                    }
                },
                onCustomNetwork = remember(navController) {
                    {
                        showNetworkSwitch = false
                        // The sheet is closed before navigating, so it is not shown again when
                        // this screen recomposes on return.
                        navController.navigate("evm_custom_network")
                    }
                }
            )
        }
    }
}
