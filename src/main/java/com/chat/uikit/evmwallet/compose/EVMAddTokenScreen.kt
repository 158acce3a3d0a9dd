/*
 * Shows a form for adding a custom ERC-20 token to the active EVM wallet and saves it to
 * EVMCustomTokenStore. The form values live in remembered Compose states that several pieces write
 * to: user typing, QR scan results, the network sheet and on-chain metadata fetched through
 * AlchemyClient. A LaunchedEffect keyed on address and network refills symbol, name, decimals and
 * icon whenever either changes. Confirming runs in order: format checks, a duplicate check against
 * stored custom tokens, a duplicate check against the cached or live asset list, a metadata fill
 * for blank fields, and finally the save, a home refresh request and a back navigation.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMCustomToken
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.cache.EVMSnapshotCache
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.network.AlchemyClient
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMSendViewModel
import kotlinx.coroutines.launch

/**
 * The scannedAddress parameter is consumed once and then handed back through
 * onClearScannedAddress. onLaunchScan only starts the scan; the result returns later through
 * scannedAddress.
 */
@Composable
fun EVMAddTokenScreen(
    navController: NavController,
    navVm: EVMNavViewModel,
    scannedAddress: String = "",
    onClearScannedAddress: () -> Unit = {},
    onLaunchScan: () -> Unit = {},
    isDark: Boolean = false,
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        // Form state
        val selectedNetwork = remember {
            // The remember block reads the value only on first composition, and it falls back to
            // "Ethereum" when there is no active wallet. Later wallet changes arrive only through
            // the resume observer below.
            mutableStateOf(EVMWalletStore.activeWallet?.selectedNetwork ?: "Ethereum")
        }
        val contractAddr = remember { mutableStateOf("") }
        val tokenSymbol = remember { mutableStateOf("") }
        val tokenName = remember { mutableStateOf("") }
        val tokenIconUrl = remember { mutableStateOf("") }
        // The default of 18 decimals matches the value restored by resetTokenMetadata. It stays in
        // place until metadata says otherwise.
        val tokenDecimals = remember { mutableIntStateOf(18) }

        // UI state
        val contractError = remember { mutableStateOf<String?>(null) }
        val isLoading = remember { mutableStateOf(false) }
        val isFetchingMeta = remember { mutableStateOf(false) }
        val showNetworkSheet = remember { mutableStateOf(false) }
        val helpMessage = remember { mutableStateOf<String?>(null) }

        // Re-sync selected network when screen resumes (e.g. after Edit Networks)
        val lifecycleOwner = LocalLifecycleOwner.current
        // On every ON_RESUME the form's network is overwritten with the wallet's selectedNetwork,
        // including a choice made in the sheet, unless the wallet or its network is null. The
        // observer is removed on dispose so it does not outlive the screen or a changed lifecycle
        // owner.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    EVMWalletStore.activeWallet?.selectedNetwork?.let { selectedNetwork.value = it }
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }

        // Handle scanned address from QR
        LaunchedEffect(scannedAddress) {
            // The scanned text is normalized with the same helper the send flow uses before it
            // becomes the contract address. Any earlier validation error is cleared.
            if (scannedAddress.isNotEmpty()) {
                contractAddr.value = EVMSendScannedAddressUtils.normalizeSendRecipientInput(scannedAddress)
                contractError.value = null
                onClearScannedAddress()
            }
        }

        // Auto-fetch metadata when contract address or network changes
        LaunchedEffect(contractAddr.value, selectedNetwork.value) {
            // With force = true, a successful fetch overwrites symbol, name and icon the user may
            // have typed.
            if (contractAddr.value.isNotBlank()) {
                // fetchMetadata skips invalid contracts and unsupported networks itself.
                fetchMetadata(
                    contractAddr = contractAddr,
                    selectedNetwork = selectedNetwork,
                    isFetchingMeta = isFetchingMeta,
                    tokenSymbol = tokenSymbol,
                    tokenName = tokenName,
                    tokenDecimals = tokenDecimals,
                    tokenIconUrl = tokenIconUrl,
                    force = true,
                )
            } else {
                // When the address is blank, the metadata fields go back to empty strings and 18
                // decimals, so values from a previous contract are not saved by mistake.
                resetTokenMetadata(tokenSymbol, tokenName, tokenIconUrl, tokenDecimals)
            }
        }

        // Help tooltip dialog
        if (helpMessage.value != null) {
            // The dismiss callback sets the message back to null, which removes the dialog on the
            // next composition.
            AddTokenHelpDialog(helpMessage.value!!, colors) { helpMessage.value = null }
        }

        Scaffold(
            topBar = {
                EVMTopBar(
                    title = stringResource(R.string.evm_add_token_title),
                    colors = colors,
                    onBack = { navController.popBackStack() },
                )
            },
            containerColor = colors.pageBackground,
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                AddTokenForm(
                    selectedNetwork = selectedNetwork.value,
                    contractAddr = contractAddr.value,
                    contractError = contractError.value,
                    symbol = tokenSymbol.value,
                    name = tokenName.value,
                    decimals = tokenDecimals.intValue,
                    colors = colors,
                    onNetworkClick = { showNetworkSheet.value = true },
                    onLaunchScan = onLaunchScan,
                    onContractChange = { addr ->
                        contractAddr.value = addr.trim()
                        contractError.value = null
                    },
                    onSymbolChange = { tokenSymbol.value = it },
                    onNameChange = { tokenName.value = it },
                    onDecimalsChange = { tokenDecimals.intValue = it },
                    onHelpClick = { help -> helpMessage.value = help },
                )

                // Metadata auto-fetching indicator
                if (isFetchingMeta.value) {
                    Spacer(modifier = Modifier.height(12.dp))
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.textAccent,
                        trackColor = colors.separator,
                    )
                }

                Spacer(modifier = Modifier.weight(1f))

                Spacer(modifier = Modifier.height(24.dp))

                // Confirm button
                EVMAccentButton(
                    text = stringResource(R.string.evm_add_token_confirm),
                    colors = colors,
                    enabled = !isLoading.value && !isFetchingMeta.value,
                    isLoading = isLoading.value,
                    onClick = {
                        // Symbol and name are optional — defaults are filled in before saving
                        if (contractAddr.value.isBlank()) {
                            // The checks run in order: blank address, then address format, then
                            // wallet presence. Only the first failing check sets contractError.
                            contractError.value = context.getString(R.string.evm_add_token_error_contract)
                        } else if (!EVMSendViewModel.isValidEvmAddress(contractAddr.value)) {
                            contractError.value = context.getString(R.string.evm_add_token_error_invalid_contract)
                        } else {
                            // With no active wallet the click does nothing, and no message is
                            // shown.
                            val wallet = EVMWalletStore.activeWallet ?: return@EVMAccentButton
                            val network = selectedNetwork.value

                            // Pre-validation: reject duplicate contracts
                            if (EVMCustomTokenStore.hasToken(contractAddr.value, network, wallet.evmAddress)) {
                                // This first duplicate check is synchronous against the
                                // custom-token store, keyed by contract, network and wallet
                                // address. It runs before any loading state is set.
                                Toast.makeText(context,
                                    context.getString(R.string.evm_add_token_error_duplicate),
                                    Toast.LENGTH_SHORT).show()
                                return@EVMAccentButton
                            }

                            // isLoading disables the button while this coroutine runs, which
                            // blocks a second save from a repeated tap.
                            scope.launch {
                                isLoading.value = true
                                val contract = contractAddr.value
                                // This second duplicate check covers tokens the wallet already
                                // holds, not only custom ones. It may do a network call, so it
                                // runs inside the coroutine.
                                if (isTokenAlreadyInAssets(context, wallet.evmAddress, network, contract)) {
                                    Toast.makeText(context,
                                        context.getString(R.string.evm_add_token_error_duplicate),
                                        Toast.LENGTH_SHORT).show()
                                    isLoading.value = false
                                    return@launch
                                }
                                // Fill missing fields from on-chain metadata where available
                                if (tokenSymbol.value.isBlank() || tokenName.value.isBlank()) {
                                    // This fetch runs without force, so only blank symbol, name or
                                    // icon are filled. Decimals are still replaced whenever
                                    // metadata arrives.
                                    fetchMetadata(
                                        contractAddr = contractAddr,
                                        selectedNetwork = selectedNetwork,
                                        isFetchingMeta = isFetchingMeta,
                                        tokenSymbol = tokenSymbol,
                                        tokenName = tokenName,
                                        tokenDecimals = tokenDecimals,
                                        tokenIconUrl = tokenIconUrl,
                                    )
                                }
                                // If the symbol is still blank, it falls back to a shortened
                                // contract: "0x1234567890abcdef1234567890abcdef12345678" becomes
                                // "0x1234…5678".
                                val symbol = tokenSymbol.value.trim().ifBlank { shortContract(contract) }
                                // If the name is blank, it falls back to the final symbol, which
                                // may itself be the shortened contract.
                                val name = tokenName.value.trim().ifBlank { symbol }
                                // The icon URL may be an empty string when no metadata was found.
                                EVMCustomTokenStore.addToken(context, EVMCustomToken(
                                    contract,
                                    symbol,
                                    name,
                                    tokenDecimals.intValue,
                                    tokenIconUrl.value,
                                    network,
                                    wallet.evmAddress,
                                ))
                                isLoading.value = false
                                // The refresh is requested before popping, so the home screen can
                                // reload its list once it is visible again.
                                navVm.requestHomeRefresh()
                                navController.popBackStack()
                            }
                        }
                    },
                )

                Spacer(modifier = Modifier.height(24.dp))
            }
        }

        // Network switch sheet
        if (showNetworkSheet.value) {
            EVMNetworkSwitchSheet(
                currentKey = selectedNetwork.value,
                colors = colors,
                onDismiss = { showNetworkSheet.value = false },
                onSelect = { networkKey ->
                    selectedNetwork.value = networkKey
                    showNetworkSheet.value = false
                    // Show toast if network is not Alchemy-supported
                    if (!AlchemyClient.supportsAlchemy(networkKey)) {
                        // The selection is kept even when Alchemy does not support the network.
                        // The toast only warns that auto-fill and the live duplicate check will be
                        // skipped.
                        Toast.makeText(context, context.getString(R.string.evm_add_token_error_network_unsupported), Toast.LENGTH_SHORT).show()
                    }
                },
                onCustomNetwork = {
                    showNetworkSheet.value = false
                    navController.navigate("evm_custom_network")
                }
            )
        }
    }
}

// ── Helper functions ────────────────────────────────────────────────────

private fun shortContract(addr: String): String {
    // Strings shorter than 12 characters are returned unchanged, since keeping 6 plus 4 characters
    // and an ellipsis would not make them meaningfully shorter.
    if (addr.length < 12) return addr
    return "${addr.take(6)}…${addr.takeLast(4)}"
}

/** Reset derived token metadata when the contract context changes or input is cleared. */
private fun resetTokenMetadata(
    tokenSymbol: MutableState<String>,
    tokenName: MutableState<String>,
    tokenIconUrl: MutableState<String>,
    tokenDecimals: MutableIntState,
) {
    tokenSymbol.value = ""
    tokenName.value = ""
    tokenIconUrl.value = ""
    tokenDecimals.intValue = 18
}

/**
 * Fetch metadata from Alchemy and apply to UI state.
 *
 * @return the fetched [AlchemyClient.TokenMetadata], or null if the contract is invalid,
 *         the network is unsupported or the request failed.
 */
private suspend fun fetchMetadata(
    contractAddr: MutableState<String>,
    selectedNetwork: MutableState<String>,
    isFetchingMeta: MutableState<Boolean>,
    tokenSymbol: MutableState<String>,
    tokenName: MutableState<String>,
    tokenDecimals: MutableIntState,
    tokenIconUrl: MutableState<String>,
    force: Boolean = false,
): AlchemyClient.TokenMetadata? {
    // Both guards return before isFetchingMeta is set, so invalid input or an unsupported network
    // never shows the progress bar.
    if (!EVMSendViewModel.isValidEvmAddress(contractAddr.value)) return null
    if (!AlchemyClient.supportsAlchemy(selectedNetwork.value)) return null
    isFetchingMeta.value = true
    // Any failure in the metadata call becomes null, which leaves every field as it was.
    val meta = runCatching {
        AlchemyClient.getTokenMetadata(selectedNetwork.value, contractAddr.value)
    }.getOrNull()
    if (meta != null) {
        // With force set, fetched values always replace the current ones. Without force, symbol,
        // name and icon are filled only when blank.
        if (force || tokenSymbol.value.isBlank()) tokenSymbol.value = meta.symbol
        if (force || tokenName.value.isBlank()) tokenName.value = meta.name
        // Decimals have no blank state to test, so they are taken from metadata on every
        // successful fetch.
        tokenDecimals.intValue = meta.decimals
        if (force || tokenIconUrl.value.isBlank()) tokenIconUrl.value = meta.logo
    }
    isFetchingMeta.value = false
    return meta
}

/**
 * Check whether [contract] is already present in the token assets cache
 * for the given [walletAddress] on [network].
 *
 * Falls back to an Alchemy query when the cached snapshot doesn't contain
 * the contract and the network supports Alchemy. If Alchemy is unsupported
 * or the query fails, returns false (fail-open).
 */
private suspend fun isTokenAlreadyInAssets(
    context: Context,
    walletAddress: String,
    network: String,
    contract: String
): Boolean {
    // The snapshot cache is keyed by the canonical storage key, while Alchemy calls below use the
    // raw network name.
    val canonicalKey = EVMNetworkConfig.canonicalStorageKey(network)
    val snap = EVMSnapshotCache.load(context, walletAddress, canonicalKey)
    // Entries with blank contract addresses are skipped. The comparison ignores case, so
    // checksummed and lowercase hex forms of one address match.
    val cacheHasContract = snap?.tokens?.any {
        it.contractAddress.isNotBlank() && it.contractAddress.equals(contract, ignoreCase = true)
    } == true
    if (cacheHasContract) return true

    // Not in cache — query Alchemy to verify before adding
    if (!AlchemyClient.supportsAlchemy(network)) return false
    // A failed live query becomes an empty list, so the function then reports no duplicate and the
    // save goes ahead.
    val liveTokens = runCatching {
        AlchemyClient.getERC20Tokens(network, walletAddress)
    }.getOrDefault(emptyList())
    return liveTokens.any { it.contractAddress.equals(contract, ignoreCase = true) }
}
