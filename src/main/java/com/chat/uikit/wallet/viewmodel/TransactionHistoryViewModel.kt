/*
 * Loads wallet asset logs page by page from WalletRepository into one in-memory list and publishes
 * it, filtered by token symbol and by amount sign and grouped by dateKey(), as a map in
 * transactions. fetchTransactions resets the paging state and loads page 1, and loadMore appends
 * the next page. Both go through loadPage, which records the server count, updates hasMore,
 * rebuilds the token choices and then calls applyFilter. The filter setters store the new choice,
 * close their picker and re-run applyFilter over the items already loaded, without any network
 * call.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.TransactionHistoryItem
import com.chat.uikit.wallet.repository.WalletRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TransactionHistoryViewModel : ViewModel() {

    private val repo = WalletRepository()

    /**
     * Holds every page loaded so far, in arrival order; filtering reads it but never removes from
     * it.
     */
    private val allItems = mutableListOf<TransactionHistoryItem>()
    /**
     * Next page to request, starting at 1. It is raised only after a page succeeds, so a failed
     * loadMore asks for the same page again.
     */
    private var currentPage = 1
    private val pageSize = 20
    private var totalCount = 0
    private var loadJob: Job? = null

    private val _transactions = MutableLiveData<Map<String, List<TransactionHistoryItem>>>(emptyMap())
    val transactions: LiveData<Map<String, List<TransactionHistoryItem>>> = _transactions

    private val _loading = MutableLiveData(false)
    private val _loadingMore = MutableLiveData(false)

    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = _hasMore

    val loadingMore: LiveData<Boolean> = _loadingMore
    val loading: LiveData<Boolean> = _loading

    private val _amountFilter = MutableLiveData(TransactionAmountFilter.ALL)
    val amountFilter: LiveData<TransactionAmountFilter> = _amountFilter

    private val _showAmountPicker = MutableLiveData(false)
    val showAmountPicker: LiveData<Boolean> = _showAmountPicker

    private val _tokenTypes = MutableLiveData<List<String>>(listOf("全部"))
    val tokenTypes: LiveData<List<String>> = _tokenTypes

    private val _selectedToken = MutableLiveData("全部")
    val selectedToken: LiveData<String> = _selectedToken

    private val _showTokenPicker = MutableLiveData(false)
    val showTokenPicker: LiveData<Boolean> = _showTokenPicker

    fun fetchTransactions() {
        // Cancel before clearing, or an in-flight page could finish after the reset and append
        // stale items to the new list.
        loadJob?.cancel()
        currentPage = 1
        allItems.clear()
        // Reset so that loadMore is not blocked by the end reached in the previous list.
        _hasMore.value = true
        loadPage(true)
    }

    fun loadMore() {
        // Ignored while a page (first or next) is loading or once the server count has been reached.
        if (_loading.value == true || _loadingMore.value == true || _hasMore.value == false) return
        loadPage(false)
    }

    private fun loadPage(isRefresh: Boolean) {
        loadJob = viewModelScope.launch {
            if (isRefresh) _loading.value = true else _loadingMore.value = true
            try {
                val result = repo.getAssetLogs(currentPage, pageSize)
                totalCount = result.count
                allItems.addAll(result.list)
                // With a count of 45 and a page size of 20, hasMore stays true after 20 and 40
                // items and turns false at 45.
                currentPage++
                _hasMore.value = allItems.size < totalCount

                // 更新代币类型列表
                val tokens = mutableListOf("全部")
                // Rebuilt from all loaded items on each page, so symbols first seen on later pages
                // are added; the order is first appearance, after the "全部" entry that applyFilter
                // treats as no token filter.
                tokens.addAll(allItems.map { it.tokenSymbol }.distinct())
                _tokenTypes.value = tokens

                applyFilter()
            } catch (e: Exception) {
                // Rethrown so that a cancel from fetchTransactions is not handled as a failure
                // that would empty the list.
                if (e is CancellationException) throw e
                e.printStackTrace()
                // Only a refresh empties the list; a failed loadMore keeps the items already
                // shown.
                if (isRefresh) _transactions.value = emptyMap()
            } finally {
                // A page cancelled by a refresh leaves the flags to the refresh.
                if (isActive) {
                    _loading.value = false
                    _loadingMore.value = false
                }
            }
        }
    }

    private fun applyFilter() {
        val tokenFilter = _selectedToken.value ?: "全部"
        val directionFilter = _amountFilter.value ?: TransactionAmountFilter.ALL

        // A zero amount matches only ALL. groupBy keeps the order of first appearance for the date
        // keys and the item order within each group.
        val filtered = allItems.filter { item ->
            val matchToken = tokenFilter == "全部" || item.tokenSymbol == tokenFilter
            val matchAmount = when (directionFilter) {
                TransactionAmountFilter.ALL -> true
                TransactionAmountFilter.RECEIVE -> item.amount > 0
                TransactionAmountFilter.SEND -> item.amount < 0
            }
            matchToken && matchAmount
        }

        val grouped = filtered.groupBy { it.dateKey() }
        _transactions.value = grouped
    }

    /**
     * Re-filters only the pages already loaded; the selection is kept across refreshes, even if
     * the symbol no longer appears.
     */
    fun setSelectedToken(token: String) {
        _selectedToken.value = token
        _showTokenPicker.value = false
        applyFilter()
    }

    fun showTokenPicker() { _showTokenPicker.value = true }
    fun dismissTokenPicker() { _showTokenPicker.value = false }

    fun setAmountFilter(filter: TransactionAmountFilter) {
        _amountFilter.value = filter
        _showAmountPicker.value = false
        applyFilter()
    }

    fun showAmountPicker() { _showAmountPicker.value = true }
    fun dismissAmountPicker() { _showAmountPicker.value = false }
}
