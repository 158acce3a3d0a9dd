/*
 * Backs a paged list of guarantee orders, chosen by buy or sell role and filtered by a status tab,
 * and exposes it to the UI as LiveData. fetchOrders cancels the previous list job and launches
 * loadOrders, which asks the repository for one page and either replaces or appends the list while
 * storing the server total. loadMore advances currentPage, guarded by hasMore and the loading
 * flag, and a failed later page steps it back. Order actions call the repository, then reload page
 * one in place, and report errors through actionMessage.
 */
package com.chat.uikit.square.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.GuaranteeOrder
import com.chat.uikit.square.model.OrderListRole
import com.chat.uikit.square.model.OrderStatusTab
import com.chat.uikit.square.repository.GuaranteeRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SquareMyOrdersViewModel(
    private val repo: GuaranteeRepository = GuaranteeRepository()
) : ViewModel() {

    private val _selectedTab = MutableLiveData(OrderStatusTab.All)
    val selectedTab: LiveData<OrderStatusTab> = _selectedTab

    private val _orders = MutableLiveData<List<GuaranteeOrder>>(emptyList())
    val orders: LiveData<List<GuaranteeOrder>> = _orders

    private val _total = MutableLiveData(0)
    val total: LiveData<Int> = _total

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _actionMessage = MutableLiveData<String?>(null)
    val actionMessage: LiveData<String?> = _actionMessage

    private val pageSize = 20
    private var ordersJob: Job? = null
    private var currentPage = 1

    /**
     * Compares loaded rows with the server count. For example, total 45 with 40 loaded gives true,
     * and 45 loaded gives false. Before any answer the total is 0, so this is false.
     */
    val hasMore: Boolean
        get() {
            val total = _total.value ?: 0
            val loaded = _orders.value?.size ?: 0
            return loaded < total
        }

    /**
     * Setting the same role does nothing. A new role resets the tab to All but does not fetch, so
     * the caller must call refresh or fetchOrders afterwards.
     */
    var role: OrderListRole = OrderListRole.Buy
        set(value) {
            if (field == value) return
            field = value
            _selectedTab.value = OrderStatusTab.All
        }

    /**
     * Re-selecting the current tab does nothing. Any other tab reloads from page one with the list
     * cleared.
     */
    fun selectTab(tab: OrderStatusTab) {
        if (_selectedTab.value == tab) return
        _selectedTab.value = tab
        fetchOrders(reset = true)
    }

    /**
     * The defaults give two modes. A plain call, used by loadMore, keeps the list and shows
     * loading. reset = true, used by refresh, clears the list and also shows loading.
     */
    fun fetchOrders(
        reset: Boolean = false,
        clearList: Boolean = reset,
        showLoading: Boolean = clearList || !reset
    ) {
        // A tab switch or refresh cancels the page still loading, so its late answer is not shown.
        ordersJob?.cancel()
        ordersJob = viewModelScope.launch {
            loadOrders(reset, clearList, showLoading)
        }
    }

    private suspend fun loadOrders(reset: Boolean, clearList: Boolean, showLoading: Boolean) {
        if (reset) currentPage = 1
        if (clearList) _orders.value = emptyList()
        if (showLoading) _loading.value = true
        try {
            val tab = _selectedTab.value ?: OrderStatusTab.All
            val result = when (role) {
                OrderListRole.Buy -> repo.getBuyOrders(tab.status, currentPage, pageSize)
                OrderListRole.Sell -> repo.getSellOrders(tab.status, currentPage, pageSize)
            }
            _total.value = result.count
            val list = result.list
            // The page-one check also makes a non-reset call on page one replace the list rather
            // than append to it.
            if (reset || currentPage == 1) {
                _orders.value = list
            } else {
                // Later pages are appended to what is already loaded
                _orders.value = (_orders.value ?: emptyList()) + list
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so a superseded job stops without touching the list or the
            // message.
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (reset || currentPage == 1) {
                if (clearList) _orders.value = emptyList()
            } else {
                // Undoes the increment made by loadMore, so the next loadMore retries the same
                // page. A failed page 3 leaves currentPage at 2.
                currentPage -= 1
            }
            _actionMessage.value = e.message
        } finally {
            // A cancelled job leaves the loading flag to the job that replaced it.
            if (showLoading && currentCoroutineContext().isActive) _loading.value = false
        }
    }

    fun loadMore() {
        if (!hasMore) return
        // Stops a second increment while a page is still loading.
        if (_loading.value == true) return
        currentPage += 1
        fetchOrders()
    }

    fun refresh() {
        fetchOrders(reset = true)
    }

    /**
     * Runs in the action's own coroutine, not ordersJob. It keeps the current rows visible while
     * page one replaces them.
     */
    private suspend fun refreshAfterAction() {
        loadOrders(reset = true, clearList = false, showLoading = false)
    }

    fun deliverOrder(orderNo: String) {
        if (orderNo.isBlank()) return
        viewModelScope.launch {
            try {
                repo.deliverOrder(orderNo)
                refreshAfterAction()
            } catch (e: Exception) {
                e.printStackTrace()
                _actionMessage.value = e.message
            }
        }
    }

    fun confirmOrder(orderNo: String) {
        if (orderNo.isBlank()) return
        viewModelScope.launch {
            try {
                repo.confirmOrder(orderNo)
                refreshAfterAction()
            } catch (e: Exception) {
                e.printStackTrace()
                _actionMessage.value = e.message
            }
        }
    }

    fun cancelOrder(orderNo: String, reason: String = "") {
        if (orderNo.isBlank()) return
        viewModelScope.launch {
            try {
                repo.cancelOrder(orderNo, reason)
                refreshAfterAction()
            } catch (e: Exception) {
                e.printStackTrace()
                _actionMessage.value = e.message
            }
        }
    }

    fun appealOrder(orderNo: String, reason: String) {
        // Blank input only clears the message and never reaches the repository.
        if (orderNo.isBlank() || reason.isBlank()) {
            _actionMessage.value = null
            return
        }
        viewModelScope.launch {
            try {
                repo.appealOrder(orderNo, reason)
                refreshAfterAction()
            } catch (e: Exception) {
                e.printStackTrace()
                _actionMessage.value = e.message
            }
        }
    }

    fun clearActionMessage() {
        _actionMessage.value = null
    }
}
