/*
 * Holds the transaction-history screen state for the active wallet's selected network and exposes
 * it as one immutable UiState flow. load fetches the first batch of records, together with the
 * account's tokens for the filter list. loadMore continues from the stored out/in cursors and
 * merges new records into allRecords. Every update replaces the whole state via copy, so the tab,
 * symbol and date setters change only their own field and leave records and cursors intact.
 * Fetching never applies filters; the UI derives the visible list from allRecords through
 * UiState.getFiltered.
 */
package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.evmwallet.cache.EVMSnapshotCache
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.model.EVMTxRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 交易记录 ViewModel。
 *
 * ## 功能
 * - 加载当前钱包所选链的交易记录，支持加载下一页
 * - 提供 tab / symbol / 日期过滤选项
 */
class EVMTxHistoryViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * OUT keeps records with isOut true, IN keeps those with isOut false, and ALL keeps both; only
     * getFiltered reads this.
     */
    enum class TxTab { ALL, OUT, IN }

    /**
     * isLoading starts true, so the screen shows a loading state before load runs; load sets it
     * false even when no wallet or network is found.
     */
    data class UiState(
        val isLoading: Boolean = true,
        /** 全量已加载记录 */
        val allRecords: List<EVMTxRecord> = emptyList(),
        /** 过滤选项：账户资产及交易记录中出现过的代币 */
        val filterTokens: List<EVMToken> = emptyList(),
        /** 当前 tab（发送/接收/全部） */
        val tab: TxTab = TxTab.ALL,
        /** 按代币过滤，null = 全部 */
        val filterSymbol: String? = null,
        /** 按日期范围过滤（ms），null = 不限 */
        val filterStart: Long? = null,
        val filterEnd: Long? = null,
        /** OUT 分页游标 */
        val outPageKey: String? = null,
        /** IN 分页游标 */
        val inPageKey: String? = null,
        /** 是否还有更多数据 */
        val hasMore: Boolean = false,
        val errorMsg: String? = null
    ) {
        /** 经过当前 tab / symbol / 日期过滤后可展示的记录，按时间降序 */
        fun getFiltered(): List<EVMTxRecord> {
            // Filters run in sequence: tab, then symbol, then start, then end. Each null filter is
            // skipped, so with all of them null every record is returned.
            var list = when (tab) {
                TxTab.ALL  -> allRecords
                TxTab.OUT  -> allRecords.filter { it.isOut }
                TxTab.IN   -> allRecords.filter { !it.isOut }
            }
            val sym = filterSymbol
            if (sym != null) {
                // The symbol match ignores case, so a filter of "usdc" keeps records whose
                // assetSymbol is "USDC".
                list = list.filter { it.assetSymbol.equals(sym, ignoreCase = true) }
            }
            val start = filterStart
            if (start != null) {
                // Both bounds are inclusive: with start 1000 and end 2000, records at exactly 1000
                // or 2000 stay and 2001 is dropped. A start later than end yields an empty list.
                list = list.filter { it.timestamp >= start }
            }
            val end = filterEnd
            if (end != null) {
                list = list.filter { it.timestamp <= end }
            }
            return list.sortedByDescending { it.timestamp }
        }
    }

    /**
     * This is the single mutable source of state; uiState is its read-only view.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * 首次加载或下拉刷新时调用。
     * @param forceRefresh 为 true 时忽略已加载数据，重新拉取第一页
     */
    fun load(forceRefresh: Boolean = false) {
        val wallet  = EVMWalletStore.activeWallet
        val network = wallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        // With no active wallet, or a selectedNetwork that resolves to no config, loading stops
        // here. isLoading is cleared so the UI stops spinning, and existing records are left as
        // they are.
        if (wallet == null || network == null) { _uiState.value = _uiState.value.copy(isLoading = false); return }
        // Already loaded records are reused unless forceRefresh is true, so repeated calls do not
        // refetch.
        if (!forceRefresh && _uiState.value.allRecords.isNotEmpty()) return

        viewModelScope.launch {
            // Any previous error is cleared before fetching, so a stale message is not shown
            // beside new data.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMsg = null)
            try {
                coroutineScope {
                    // 只获取该链资产（使用已缓存的 或 新拉取）
                    val filterTokens = withContext(Dispatchers.IO) {
                        loadAccountTokens(wallet.evmAddress, network)
                    }
                    // This is the native-asset key for the chain, e.g. chainId 1 gives
                    // "eip155:1/slip44:60". The same key is passed as both fromKey and toKey.
                    val nativeKey = "eip155:${network.chainId}/slip44:60"
                    val fetched = withContext(Dispatchers.IO) {
                        // Both page keys are null here, whereas loadMore passes the cursors stored
                        // by the previous fetch.
                        AlchemyTxProvider.fetchAll(
                            fromKey      = nativeKey,
                            toKey        = nativeKey,
                            fromPageKey  = null,
                            toPageKey    = null,
                            tokens       = emptyList()   // 不过滤代币
                        )
                    }
                    // distinctBy keeps the first record seen for each txHash, so a hash that
                    // appears more than once in the result is listed once.
                    val all = fetched.records
                        .distinctBy { it.txHash }
                        .sortedByDescending { it.timestamp }
                    // A fresh load replaces allRecords and both cursors outright rather than
                    // merging, while tab and filter fields carry over.
                    _uiState.value = _uiState.value.copy(
                        isLoading   = false,
                        allRecords  = all,
                        filterTokens = mergeFilterTokens(filterTokens, all, network),
                        tab         = _uiState.value.tab,
                        outPageKey  = fetched.outFromKey,
                        inPageKey   = fetched.inToKey,
                        // hasMore：任意一条边未结束即有更多
                        hasMore     = !fetched.done
                    )
                }
            } catch (e: Exception) {
                // On failure the previous records and cursors are kept; only the loading flag and
                // error message change.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMsg  = e.message
                )
            }
        }
    }

    /** 加载下一页，合并后按时间降序排列 */
    fun loadMore() {
        // The state is captured before launching, so the hasMore/isLoading check, the page keys
        // and the base records merged below all come from this snapshot.
        val state = _uiState.value

        val wallet  = EVMWalletStore.activeWallet ?: return
        val network = EVMNetworkConfig.findByStorageKey(wallet.selectedNetwork) ?: return
        viewModelScope.launch {
            // Nothing is fetched when no further pages remain or while a load is still marked as
            // running.
            if (!state.hasMore || state.isLoading) return@launch

            val nativeKey = "eip155:${network.chainId}/slip44:60"
            val fetched = try {
                withContext(Dispatchers.IO) {
                    AlchemyTxProvider.fetchAll(
                        fromKey      = nativeKey,
                        toKey        = nativeKey,
                        fromPageKey  = state.outPageKey,
                        toPageKey    = state.inPageKey,
                        tokens       = emptyList()
                    )
                }
            } catch (e: Exception) {
                // A failed page leaves records, cursors and hasMore unchanged, so calling loadMore
                // again retries with the same page keys.
                _uiState.value = _uiState.value.copy(errorMsg = e.message)
                return@launch
            }
            // New records are appended to the snapshot's records and de-duplicated by txHash, with
            // the earlier copy winning. The list is then re-sorted newest first.
            val merged = (state.allRecords + fetched.records)
                .distinctBy { it.txHash }
                .sortedByDescending { it.timestamp }

            _uiState.value = _uiState.value.copy(
                allRecords = merged,
                outPageKey = fetched.outFromKey,
                inPageKey  = fetched.inToKey,
                hasMore    = !fetched.done
            )
        }
    }

    /** 切换 tab */
    fun setTab(tab: TxTab) {
        // Only the tab changes; the visible list updates through getFiltered without refetching.
        _uiState.value = _uiState.value.copy(tab = tab)
    }

    /** 按 symbol 过滤，传 null 取消过滤 */
    fun setFilterSymbol(symbol: String?) {
        _uiState.value = _uiState.value.copy(filterSymbol = symbol)
    }

    /** 按时间范围过滤（毫秒时间戳），传 null 取消过滤 */
    fun setDateRange(start: Long?, end: Long?) {
        // Passing null for one bound leaves that side of the range open.
        _uiState.value = _uiState.value.copy(filterStart = start, filterEnd = end)
    }

    // ── 私有：账户资产加载 ──────────────────────────────────────────────

    /** 优先用 EVMSnapshotCache 中的账户资产 */
    internal suspend fun loadAccountTokens(address: String, network: EVMNetwork): List<EVMToken> {
        val ctx = getApplication<Application>()
        val snap = EVMSnapshotCache.load(ctx, address, network.storageKey)
        // A cached snapshot is used only when it exists and holds at least one token; an empty
        // snapshot falls through to the network.
        if (snap != null && snap.tokens.isNotEmpty()) {
            return snap.tokens
        }
        // 无快照：从网络拉取
        return fetchTokensFromNetwork(address, network)
    }

    private suspend fun fetchTokensFromNetwork(address: String, network: EVMNetwork): List<EVMToken> =
        coroutineScope {
            loadTokensForNetwork(address, network)
        }

    // ── 过滤条件初始化 ─────────────────────────────────────────────────────

    /**
     * 从当前加载的交易记录中提取所有 symbol，与账户持有资产合并，
     * 使 filterTokens 覆盖历史交易里出现过但已清仓的代币。
     */
    internal fun mergeFilterTokens(
        accountTokens: List<EVMToken>,
        records: List<EVMTxRecord>,
        network: EVMNetwork
    ): List<EVMToken> {
        val result = accountTokens.toMutableList()
        // Known symbols are uppercased once, from account tokens only, so the check below ignores
        // case.
        val knownSymbols = result.map { it.symbol.uppercase() }.toSet()

        // Each distinct record symbol missing from the account gets a token whose first two fields
        // are both that symbol. Example: account [ETH] with records eth, USDC, USDC adds one USDC
        // entry.
        records.map { it.assetSymbol }
            .distinct()
            .forEach { sym ->
                if (sym.uppercase() !in knownSymbols) {
                    result.add(
                        EVMToken(
                            sym,
                            sym,
                            network.storageKey,
                            network.rpcUrl,
                            "",
                            ""
                        )
                    )
                }
            }

        // The result is ordered by uppercased symbol, so [USDC, ETH] becomes [ETH, USDC].
        return result.sortedBy { it.symbol.uppercase() }
    }
}
