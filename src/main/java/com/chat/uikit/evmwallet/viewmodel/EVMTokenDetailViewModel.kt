/*
 * Loads one token's detail screen data (balance, recent transfers and current price) for the
 * active wallet and exposes it as a StateFlow. Calling load resolves the wallet and network,
 * paints a cached snapshot at once when the wallet, network or token differs from the one last
 * shown, then starts one coroutine that fetches balance, transfers and price, saves them to the
 * detail cache and publishes them. A generation counter and the last loaded address, network and
 * token keys are shared by load, applyImmediateSnapshot and markLoaded. They let an older
 * coroutine drop its results once a newer call or context has replaced it.
 */
package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.cache.EVMSnapshotCache
import com.chat.uikit.evmwallet.cache.EVMTokenDetailCache
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.model.EVMTxRecord
import com.chat.uikit.evmwallet.network.AlchemyClient
import com.chat.uikit.evmwallet.network.EVMRpcClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * token 详情页 ViewModel。
 *
 * - 余额通过 [EVMRpcClient.getBalance] / [EVMRpcClient.getERC20Balance] 拉取
 * - 近期交易通过 Alchemy 按 from/to 两个方向并发拉取，再过滤到当前 token
 */
class EVMTokenDetailViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Each successful load replaces the whole state, so errorMsg is cleared and only balanceHidden
     * is copied over explicitly.
     */
    data class UiState(
        val token: EVMToken? = null,
        val recentTxs: List<EVMTxRecord> = emptyList(),
        val isLoading: Boolean = false,
        val balanceHidden: Boolean = false,
        val errorMsg: String? = null,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null
    /**
     * Bumped on every load call that gets past the wallet and network checks; a coroutine compares
     * its captured value after each suspension and stops if a later call has bumped it.
     */
    private var loadGeneration = 0
    /**
     * Together with the two fields below, this is the context last shown: markLoaded writes it and
     * contextMatches reads it.
     */
    private var loadedAddress: String? = null
    private var loadedNetworkKey: String? = null
    private var loadedTokenKey: String? = null

    /** 入口：加载目标 token 的余额、现价与近期交易。 */
    fun load(token: EVMToken, forceRefresh: Boolean = false) {
        // Read first because the later states are built from scratch and would otherwise reset the
        // user's hide choice.
        val balanceHidden = _uiState.value.balanceHidden
        // Without an active wallet no job is started; the error is set while the current token and
        // transactions stay on screen.
        val wallet = EVMWalletStore.activeWallet ?: run {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMsg = getApplication<Application>().getString(R.string.evm_wallet_load_failed),
            )
            return
        }
        // token.network holds a network storage key, so an unknown key ends here with the same
        // error.
        val network = EVMNetworkConfig.findByStorageKey(token.network) ?: run {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMsg = getApplication<Application>().getString(R.string.evm_wallet_load_failed),
            )
            return
        }
        val address = wallet.evmAddress
        val gen = ++loadGeneration
        val tKey = EVMTokenDetailCache.tokenKey(token)
        // On the first call all loaded fields are null, so this is true and a snapshot is shown;
        // reloading the same token skips it and keeps the current content visible.
        val contextChanged = !contextMatches(address, network.storageKey, tKey)
        if (contextChanged) {
            applyImmediateSnapshot(token, address, network, balanceHidden)
        }

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val ctx = getApplication<Application>()
            if (!forceRefresh) {
                // Unless a refresh is forced, a non-null cache entry ends the coroutine with no
                // network request.
                val cached = EVMTokenDetailCache.load(ctx, address, network.storageKey, tKey)
                if (cached != null && gen == loadGeneration) {
                    // 缓存仍新鲜时不再请求网络
                    return@launch
                }
            }

            try {
                // ===== 余额 =====
                val freshBalance = if (token.isNative) {
                    EVMRpcClient.getBalance(network.rpcUrl, address).toDouble()
                } else {
                    EVMRpcClient.getERC20Balance(
                        network.rpcUrl, address,
                        token.contractAddress, token.decimals,
                    )
                }
                // Both checks repeat after every network step so a superseded load never writes
                // state.
                if (gen != loadGeneration) return@launch
                if (!contextMatches(address, network.storageKey, tKey)) return@launch

                // ===== Txs (仅当前 token) =====
                val allTxs = if (!AlchemyClient.supportsAlchemy(network.storageKey)) {
                    emptyList()
                } else coroutineScope {
                    // Both directions run in parallel, and each is wrapped so that a failed
                    // direction becomes an empty list instead of failing the whole load.
                    val outgoing = async { runCatching { AlchemyClient.getAssetTransfers(network.storageKey, address, AlchemyClient.TransferDirection.FROM).first }.getOrElse { emptyList() } }
                    val incoming = async { runCatching { AlchemyClient.getAssetTransfers(network.storageKey, address, AlchemyClient.TransferDirection.TO).first }.getOrElse { emptyList() } }
                    filterTxsForToken(outgoing.await() + incoming.await(), token)
                }
                if (gen != loadGeneration) return@launch
                if (!contextMatches(address, network.storageKey, tKey)) return@launch

                // ===== 当前 token 现价（无报价或请求失败时回落到 token.priceUsd） =====
                val freshPrice = runCatching {
                    // Prices are looked up by the upper-cased symbol; a missing quote or a failed
                    // call falls back to the token's existing price.
                    AlchemyClient.getTokenPrices(listOf(token.symbol))[token.symbol.uppercase()] ?: token.priceUsd
                }.getOrElse { token.priceUsd }

                val freshToken = token.copy(balance = freshBalance, priceUsd = freshPrice, isLoading = false)
                // Every transaction gets the same current price.
                val txsWithPrice = allTxs.map { it.copy(priceUsd = freshPrice) }
                // The cache is written before publishing, so the next non-forced load returns
                // early.
                EVMTokenDetailCache.save(
                    ctx, address, network.storageKey, tKey,
                    EVMTokenDetailCache.Snapshot(
                        balance = freshBalance,
                        priceUsd = freshPrice,
                        recentTxs = txsWithPrice,
                    ),
                )
                markLoaded(address, network.storageKey, tKey)
                // A fresh UiState sets isLoading to false and clears any earlier error.
                _uiState.value = UiState(
                    token = freshToken,
                    recentTxs = txsWithPrice,
                    isLoading = false,
                    balanceHidden = balanceHidden,
                )
            } catch (e: Exception) {
                // A failed balance fetch ends up here. Cancellation by a newer load also arrives
                // here, and the generation check then drops it.
                if (gen != loadGeneration) return@launch
                if (!contextMatches(address, network.storageKey, tKey)) return@launch
                // Keeps whatever token is already shown and falls back to the seed token only if
                // none is.
                _uiState.value = _uiState.value.copy(
                    token = _uiState.value.token ?: token.copy(isLoading = false),
                    isLoading = false,
                    balanceHidden = balanceHidden,
                    errorMsg = e.message,
                )
            }
        }
    }

    /** 进入或切换 token 时：先渲染 seed/stale，让详情页第一帧不露空态。 */
    private fun applyImmediateSnapshot(seedToken: EVMToken, address: String, network: EVMNetwork, balanceHidden: Boolean) {
        val ctx = getApplication<Application>()
        val tKey = EVMTokenDetailCache.tokenKey(seedToken)
        val detailStale = EVMTokenDetailCache.loadStale(ctx, address, network.storageKey, tKey)
        // The wallet-wide snapshot is read only when there is no detail cache entry.
        val walletStale = if (detailStale == null) {
            EVMSnapshotCache.loadStale(ctx, address, network.storageKey)
                ?.tokens
                ?.let { matchTokenInWalletSnapshot(it, seedToken) }
        } else {
            null
        }
        // Precedence: detail cache balance and price, then the matching wallet snapshot token,
        // then the seed token. A detail entry with a null balance skips the wallet snapshot, since
        // that was not loaded, and uses the seed.
        val token = detailStale?.balance?.let { seedToken.copy(balance = it, priceUsd = detailStale.priceUsd, isLoading = false) }
            ?: walletStale?.let { seedToken.copy(balance = it.balance, priceUsd = it.priceUsd, isLoading = false) }
            ?: seedToken.copy(isLoading = false)
        // Only the detail cache holds transactions, so a wallet-snapshot fallback starts with an
        // empty list.
        val txs = detailStale?.recentTxs ?: emptyList()
        // Marking the context here lets the checks inside load's coroutine pass for this token.
        markLoaded(address, network.storageKey, tKey)
        // The spinner shows only when there was no detail cache entry.
        _uiState.value = UiState(
            token = token,
            recentTxs = txs,
            isLoading = detailStale == null,
            balanceHidden = balanceHidden,
        )
    }

    /** 在钱包 tokens 列表中按 symbol + contract（忽略大小写）匹配；双方均为原生币时只比较 symbol。 */
    private fun matchTokenInWalletSnapshot(tokens: List<EVMToken>, token: EVMToken): EVMToken? =
        tokens.firstOrNull {
            // && binds tighter than ||, so the symbol must match in every case, and the contract
            // is compared unless both tokens are native.
            it.symbol.equals(token.symbol, ignoreCase = true) &&
                (it.isNative && token.isNative || it.contractAddress.equals(token.contractAddress, ignoreCase = true))
        }

    /** 交易列表过滤到当前 token，按时间倒序。 */
    private fun filterTxsForToken(allTxs: List<EVMTxRecord>, token: EVMToken): List<EVMTxRecord> {
        return allTxs.filter {
            // For a native token, any transfer with the same symbol is kept whatever its contract
            // field holds.
            it.assetSymbol.equals(token.symbol, ignoreCase = true) &&
                (token.isNative || it.contractAddress.equals(token.contractAddress, ignoreCase = true))
        }.sortedByDescending { it.timestamp }
    }

    /**
     * The address is compared ignoring case and the keys exactly; a null loadedAddress never
     * matches.
     */
    private fun contextMatches(address: String, networkKey: String, tokenKey: String): Boolean =
        loadedAddress.equals(address, ignoreCase = true) &&
            loadedNetworkKey == networkKey &&
            loadedTokenKey == tokenKey

    private fun markLoaded(address: String, networkKey: String, tokenKey: String) {
        loadedAddress = address
        loadedNetworkKey = networkKey
        loadedTokenKey = tokenKey
    }

    /**
     * This state survives later loads because load reads it before building each new state.
     */
    fun toggleBalanceHidden() {
        _uiState.value = _uiState.value.copy(balanceHidden = !_uiState.value.balanceHidden)
    }
}
