/*
 * Loads the token list and USD total for the active wallet on its selected network and publishes
 * them through one UiState flow. load() resolves the wallet and network, swaps in a cached or
 * zero-balance snapshot when that context differs from the one shown, then launches a coroutine.
 * That coroutine either stops early on a disk snapshot or fetches the native balance, ERC-20
 * tokens and prices in parallel, then custom-token balances and missing prices, and merges, caches
 * and publishes them. A generation counter plus the loadedAddress/loadedNetworkKey pair guard
 * every publish, so a superseded or switched-away job drops its results. prepareForContextChange()
 * cancels work and swaps the visible snapshot on a wallet or network switch.
 */
package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.cache.EVMPriceCache
import com.chat.uikit.evmwallet.cache.EVMSnapshotCache
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.AlchemyClient
import com.chat.uikit.evmwallet.network.EVMRpcClient
import java.math.BigDecimal
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EVMWalletViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Every update goes through copy() on the current value, so fields a step does not name, such
     * as balanceHidden, carry over unchanged.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val isRefreshing: Boolean = false,
        val tokens: List<EVMToken> = emptyList(),
        val totalUsd: Double = 0.0,
        val balanceHidden: Boolean = false,
        val errorMsg: String? = null
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Holds the running load coroutine so the next load() or a context change can cancel it before
     * starting anew.
     */
    private var loadJob: Job? = null
    /**
     * Bumped once per load(); each job captures its value and compares it before publishing to
     * detect that a newer load has started.
     */
    private var loadGeneration = 0
    /**
     * Address and network key whose data is currently on screen; set only by markLoaded and nulled
     * when no wallet or network resolves, which makes every context check fail.
     */
    private var loadedAddress: String? = null
    private var loadedNetworkKey: String? = null

    fun load(forceRefresh: Boolean = false, showRefreshIndicator: Boolean = false) {
        // With no active wallet the existing tokens stay visible with a load-failed message, and
        // no job is launched; a job already running is not cancelled here but fails its context
        // check and drops its results.
        val wallet = EVMWalletStore.activeWallet ?: run {
            loadedAddress = null
            loadedNetworkKey = null
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                errorMsg = getApplication<Application>().getString(R.string.evm_wallet_load_failed)
            )
            return
        }
        // An unknown storage key gets the same treatment as a missing wallet.
        val network = EVMNetworkConfig.findByStorageKey(wallet.selectedNetwork)
        if (network == null) {
            loadedAddress = null
            loadedNetworkKey = null
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                errorMsg = getApplication<Application>().getString(R.string.evm_wallet_load_failed)
            )
            return
        }
        val address = wallet.evmAddress
        // Pre-increment: a first call captures 1, a second captures 2, so the older job then sees
        // 1 != 2 at its next check and returns.
        val generation = ++loadGeneration
        // Only a changed context replaces the visible tokens; applyImmediateSnapshot also marks
        // the new context loaded, so this job's later context checks pass.
        if (!contextMatches(address, network)) {
            applyImmediateSnapshot(address, network)
        }
        loadJob?.cancel()
        // Can switch the refresh indicator on but never off, so an indicator already showing from
        // an earlier call stays on.
        _uiState.value = _uiState.value.copy(isRefreshing = showRefreshIndicator || _uiState.value.isRefreshing)
        loadJob = viewModelScope.launch {
            val ctx = getApplication<Application>()

            // 1. Disk cache (offline / fast first-paint)
            if (!forceRefresh) {
                // Uses load rather than the loadStale of applyImmediateSnapshot; a hit only clears
                // the refresh indicator and ends the job without any network call, leaving the
                // tokens already on screen.
                val freshSnap = EVMSnapshotCache.load(ctx, address, network.storageKey)
                if (freshSnap != null && generation == loadGeneration) {
                    _uiState.value = _uiState.value.copy(
                        isRefreshing = false
                    )
                    return@launch
                }
            }

            // Shared by the parallel fetches; each failure overwrites it with its message, and a
            // failure without a message keeps the previous one.
            var loadError: String? = null
            try {
                // 2. Fetch from network — run all three requests in parallel
                // native balance on all networks; ERC-20 discovery only on Alchemy networks
                val nativePriceSymbol = network.symbol

                // A failed balance call yields zero instead of throwing, so the native token is
                // still listed.
                val nativeDeferred = async {
                    runCatching {
                        EVMRpcClient.getBalance(network.rpcUrl, address)
                    }.onFailure { error ->
                        loadError = error.message ?: loadError
                    }.getOrDefault(BigDecimal.ZERO)
                }
                val erc20Deferred = async {
                    // Networks without Alchemy support get no discovered tokens and record no
                    // error.
                    if (!AlchemyClient.supportsAlchemy(network.storageKey)) {
                        emptyList()
                    } else {
                        runCatching {
                            AlchemyClient.getERC20Tokens(network.storageKey, address)
                        }.onFailure { error ->
                            loadError = error.message ?: loadError
                        }.getOrDefault(emptyList())
                    }
                }

                // 3. Price fetch — use cached prices unless needs refresh, skip if native symbol already cached
                val pricesDeferred = async {
                    val cachedPrices = EVMPriceCache.allPrices()
                    // Price keys are uppercase; a fetch happens when the cache asks for refresh or
                    // lacks the native symbol.
                    val needFetch = EVMPriceCache.needsRefresh() || !cachedPrices.containsKey(nativePriceSymbol.uppercase())
                    if (needFetch) {
                        // A failed price fetch becomes an empty map and, unlike the balance calls,
                        // is not recorded in loadError.
                        val tablePrices = runCatching { AlchemyClient.getTokenPrices(listOf(nativePriceSymbol)) }.getOrDefault(emptyMap())
                        EVMPriceCache.updatePrices(tablePrices)
                        EVMPriceCache.allPrices()
                    } else {
                        EVMPriceCache.allPrices()
                    }
                }

                // 4. RPC calls for user-added custom tokens (parallel)
                val nativeBalance = nativeDeferred.await()
                val erc20Tokens = erc20Deferred.await()
                var prices = pricesDeferred.await()
                // Checked right after the awaits so a superseded or switched job does no further
                // RPC work.
                if (generation != loadGeneration) return@launch
                if (!contextMatches(address, network)) return@launch

                // Custom tokens already found by discovery are skipped by case-insensitive
                // contract match, so a custom "0xAbC" and a discovered "0xabc" give one entry.
                val discoveredContracts = erc20Tokens.map { it.contractAddress.lowercase() }.toSet()
                val customTokenConfigs = EVMCustomTokenStore.tokensFor(address, network.storageKey)
                    .filter { it.contractAddress.lowercase() !in discoveredContracts }

                val customTokens = if (customTokenConfigs.isEmpty()) emptyList() else {
                    customTokenConfigs.map { custom ->
                        async {
                            // A failed custom balance shows as 0.0 and is not reported in
                            // loadError.
                            val balance = runCatching {
                                EVMRpcClient.getERC20Balance(network.rpcUrl, address, custom.contractAddress, custom.decimals)
                            }.getOrDefault(0.0)
                            // The zero price here is replaced when the list is assembled below.
                            EVMToken(
                                symbol          = custom.symbol,
                                name            = custom.name,
                                network         = network.storageKey,
                                rpcUrl          = network.rpcUrl,
                                iconUrl         = custom.iconUrl,
                                contractAddress = custom.contractAddress,
                                decimals        = custom.decimals,
                                balance         = balance,
                                priceUsd        = 0.0,
                                false
                            )
                        }
                    }.awaitAll()
                }

                // Fallback: fetch prices for symbols missing from the price map
                val allSymbols = (erc20Tokens.map { it.symbol } + customTokens.map { it.symbol }).distinct()
                // Covers ERC-20 and custom symbols only; the native symbol was handled by the
                // earlier price fetch.
                val unpricedSymbols = allSymbols.filter { !prices.containsKey(it.uppercase()) }
                if (unpricedSymbols.isNotEmpty()) {
                    val fallback = runCatching { AlchemyClient.getTokenPrices(unpricedSymbols) }.getOrDefault(emptyMap())
                    // An empty or failed fallback leaves the earlier price map in use.
                    if (fallback.isNotEmpty()) {
                        EVMPriceCache.updatePrices(fallback)
                        prices = EVMPriceCache.allPrices()
                    }
                }
                if (generation != loadGeneration) return@launch
                if (!contextMatches(address, network)) return@launch

                // Attach chain id, asset platform id and native coin id of the network to every token
                val nativeToken = EVMToken(
                    symbol           = network.symbol,
                    name             = network.displayName,
                    network          = network.storageKey,
                    rpcUrl           = network.rpcUrl,
                    iconUrl          = network.iconUrl,
                    contractAddress  = "",
                    decimals         = 18,
                    balance          = nativeBalance.toDouble(),
                    priceUsd         = prices[network.symbol.uppercase()] ?: 0.0,
                    false,
                    chainId          = network.chainId,
                    assetPlatformId  = network.assetPlatformId,
                    nativeCoinId     = network.nativeCoinId
                )
                // Order is native token, then discovered ERC-20, then custom; any symbol still
                // without a price gets 0.0.
                val allTokensWithPrices = buildList {
                    add(nativeToken)
                    erc20Tokens.forEach { add(it.copy(
                        priceUsd        = prices[it.symbol.uppercase()] ?: 0.0,
                        chainId         = network.chainId,
                        assetPlatformId = network.assetPlatformId,
                        nativeCoinId    = network.nativeCoinId
                    )) }
                    customTokens.forEach  { add(it.copy(
                        priceUsd        = prices[it.symbol.uppercase()] ?: 0.0,
                        chainId         = network.chainId,
                        assetPlatformId = network.assetPlatformId,
                        nativeCoinId    = network.nativeCoinId
                    )) }
                }

                val total = allTokensWithPrices.sumOf { it.valueUsd }
                if (generation != loadGeneration) return@launch
                if (!contextMatches(address, network)) return@launch

                // Write the formatted total to the shared price cache
                val keychainKey = wallet.keychainKey
                // A total of 1234.5 becomes "$1234.50"; format uses the default locale, so the
                // decimal separator can differ.
                val formattedTotal = "$${"%.2f".format(total)}"
                // The cached wallet value and the disk snapshot are written only when no fetch
                // recorded an error, so partial results are never persisted.
                if (loadError == null) EVMPriceCache.updateWalletValue(keychainKey, formattedTotal)

                // Persist snapshot to disk
                if (loadError == null) EVMSnapshotCache.save(ctx, address, network.storageKey,
                    EVMSnapshotCache.Snapshot(tokens = allTokensWithPrices, totalUsd = total))

                // A recorded error still publishes the merged tokens; the message depends on
                // whether that list is empty.
                val errorMessage = when {
                    loadError == null       -> null
                    allTokensWithPrices.isEmpty() -> loadError
                    else                    -> ctx.getString(R.string.evm_wallet_refresh_failed)
                }
                markLoaded(address, network)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    tokens = allTokensWithPrices,
                    totalUsd = total,
                    errorMsg = errorMessage
                )

            } catch (e: Exception) {
                // Stale jobs end silently; otherwise tokens on screen are kept with a generic
                // message, and the raw exception text is shown only when there are none.
                if (generation != loadGeneration) return@launch
                if (!contextMatches(address, network)) return@launch
                val safe = if (_uiState.value.tokens.isNotEmpty()) {
                    ctx.getString(R.string.evm_wallet_refresh_failed)
                } else {
                    e.message
                }
                _uiState.value = _uiState.value.copy(isLoading = false, isRefreshing = false, errorMsg = safe)
            }
        }
    }

    /**
     * Only flips the flag; token data and any running load are untouched.
     */
    fun toggleBalanceHidden() {
        _uiState.value = _uiState.value.copy(balanceHidden = !_uiState.value.balanceHidden)
    }

    /** Returns true when the given address and network key match the loaded context. */
    fun isContextCurrent(address: String, networkKey: String): Boolean =
        contextMatches(address, networkKey)

    /**
     * Called on wallet/network switch: cancel in-flight work and swap snapshot
     * immediately so the next ui state reflects the active context.
     */
    fun prepareForContextChange() {
        // The loadGeneration counter is not bumped here, so the cancelled job relies on
        // cancellation and the context check rather than its generation.
        loadJob?.cancel()
        val wallet = EVMWalletStore.activeWallet
        val network = wallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        if (wallet != null && network != null) {
            // Unlike load(), the snapshot is swapped even when the context is unchanged.
            applyImmediateSnapshot(wallet.evmAddress, network)
        } else {
            // Unlike load(), a missing wallet or network clears the tokens and the error.
            loadedAddress = null
            loadedNetworkKey = null
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                tokens = emptyList(),
                totalUsd = 0.0,
                errorMsg = null
            )
        }
    }

    /**
     * Address compares case-insensitively, network key exactly; a null loadedAddress never
     * matches.
     */
    private fun contextMatches(address: String, network: EVMNetwork): Boolean =
        loadedAddress.equals(address, ignoreCase = true) && loadedNetworkKey == network.storageKey

    /**
     * String-key variant for callers outside that hold only the storage key.
     */
    private fun contextMatches(address: String, networkKey: String): Boolean =
        loadedAddress.equals(address, ignoreCase = true) && loadedNetworkKey == networkKey

    private fun markLoaded(address: String, network: EVMNetwork) {
        loadedAddress = address
        loadedNetworkKey = network.storageKey
    }

    private fun applyImmediateSnapshot(address: String, network: EVMNetwork) {
        val ctx = getApplication<Application>()
        // Any stale snapshot is accepted so something shows at once; markLoaded runs before
        // publishing so a following load job passes its context checks.
        val cached = EVMSnapshotCache.loadStale(ctx, address, network.storageKey)
        if (cached != null) {
            markLoaded(address, network)
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                tokens = cached.tokens,
                totalUsd = cached.totalUsd,
                errorMsg = null
            )
        } else {
            // Without any snapshot, a zero-balance list is shown and the error is cleared, so the
            // screen never carries the old context's tokens.
            val placeholder = buildPlaceholderTokens(address, network)
            markLoaded(address, network)
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isRefreshing = false,
                tokens = placeholder,
                totalUsd = placeholder.sumOf { it.valueUsd },
                errorMsg = null
            )
        }
    }

    /**
     * Builds the native token and the stored custom tokens with zero balances and cached prices;
     * no discovery or RPC happens, and custom tokens are not deduplicated against anything.
     */
    private fun buildPlaceholderTokens(address: String, network: EVMNetwork): List<EVMToken> {
        val prices = EVMPriceCache.allPrices()
        val nativeToken = EVMToken(
            symbol = network.symbol,
            name = network.displayName,
            network = network.storageKey,
            rpcUrl = network.rpcUrl,
            iconUrl = network.iconUrl,
            contractAddress = "",
            decimals = 18,
            balance = 0.0,
            priceUsd = prices[network.symbol.uppercase()] ?: 0.0,
            false,
            chainId = network.chainId,
            assetPlatformId = network.assetPlatformId,
            nativeCoinId = network.nativeCoinId
        )
        val customTokens = EVMCustomTokenStore.tokensFor(address, network.storageKey).map { custom ->
            EVMToken(
                symbol = custom.symbol,
                name = custom.name,
                network = network.storageKey,
                rpcUrl = network.rpcUrl,
                iconUrl = custom.iconUrl,
                contractAddress = custom.contractAddress,
                decimals = custom.decimals,
                balance = 0.0,
                priceUsd = prices[custom.symbol.uppercase()] ?: 0.0,
                false,
                chainId = network.chainId,
                assetPlatformId = network.assetPlatformId,
                nativeCoinId = network.nativeCoinId
            )
        }
        // Native token first, matching the order of a full load.
        return listOf(nativeToken) + customTokens
    }
}
