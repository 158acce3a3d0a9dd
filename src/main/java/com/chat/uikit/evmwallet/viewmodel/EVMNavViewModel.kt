/*
 * Holds state shared by the wallet screens. Plain mutable fields carry the selected token, the
 * selected transaction record and the history filter from one screen to the next. These fields are
 * not observable, so a screen sees only the value present when it reads them. Three integer
 * StateFlows act as refresh counters that screens collect, and each request method raises its
 * counter by one.
 */
package com.chat.uikit.evmwallet.viewmodel

import androidx.lifecycle.ViewModel
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.model.EVMTxRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * EVM 钱包页面间共享导航状态。
 *
 * 职责：
 *   1. 在页面间传递临时数据（选中的币种、交易记录、交易历史过滤条件）。
 *   2. 通过 Trigger 模式向页面广播刷新事件。
 *
 * 共享字段说明：
 *   [selectedToken]         选中的币种
 *   [selectedTxRecord]      选中的交易记录
 *   [txHistoryFilterSymbol] 交易历史的 symbol 过滤条件
 *
 * 刷新触发器（Trigger 模式）：
 *   每次递增即通知观察对应 StateFlow 的页面刷新。
 */
class EVMNavViewModel : ViewModel() {

    // ── 页面间共享导航数据 ────────────────────────────────────────────────────

    var selectedToken: EVMToken? = null
    var selectedTxRecord: EVMTxRecord? = null
    var txHistoryFilterSymbol: String? = null

    // ── 首页刷新标志 ──────────────────────────────────────────────────────────
    //
    // 调用 requestHomeRefresh() 时设为 true。
    var walletHomeNeedsRefresh = false

    // ── 刷新触发器（Trigger 模式）──────────────────────────────────────────────
    //
    // 每次调用 requestXxxRefresh() 时递增。

    private val _homeRefreshTrigger = MutableStateFlow(0)
    /**
     * A new collector gets the current count at once, for example 0 before any request, so
     * receiving a value does not by itself mean a refresh was requested.
     */
    val homeRefreshTrigger = _homeRefreshTrigger.asStateFlow()

    private val _tokenDetailRefreshTrigger = MutableStateFlow(0)
    val tokenDetailRefreshTrigger = _tokenDetailRefreshTrigger.asStateFlow()

    private val _txHistoryRefreshTrigger = MutableStateFlow(0)
    val txHistoryRefreshTrigger = _txHistoryRefreshTrigger.asStateFlow()

    fun requestHomeRefresh() {
        // Only this method writes the flag, and it only ever sets it to true; nothing in this
        // class resets it to false.
        walletHomeNeedsRefresh = true
        // The counter is incremented rather than set to a fixed value because StateFlow ignores an
        // assignment equal to its current value. For example, going from 2 to 3 reaches
        // collectors, while setting 2 again would not.
        _homeRefreshTrigger.value = _homeRefreshTrigger.value + 1
    }
    /**
     * This uses the same counter pattern for the token detail screen, without the home screen's
     * boolean flag.
     */
    fun requestTokenDetailRefresh() { _tokenDetailRefreshTrigger.value = _tokenDetailRefreshTrigger.value + 1 }
    fun requestTxHistoryRefresh()   { _txHistoryRefreshTrigger.value   = _txHistoryRefreshTrigger.value   + 1 }
}
