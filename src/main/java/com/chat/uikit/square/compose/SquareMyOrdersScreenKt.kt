package com.chat.uikit.square.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.unit.dp
import com.chat.uikit.enity.GuaranteeOrder
import com.chat.uikit.square.model.OrderListRole
import com.chat.uikit.square.model.OrderStatusTab
import com.chat.uikit.square.viewmodel.SquareMyOrdersViewModel

private fun selectedTabValue(selectedTab: State<OrderStatusTab>): OrderStatusTab = selectedTab.value

private fun ordersValue(orders: State<List<GuaranteeOrder>>): List<GuaranteeOrder> = orders.value

private fun loadingValue(loading: State<Boolean>): Boolean = loading.value

private fun actionMessageValue(actionMessage: State<String?>): String? = actionMessage.value

private fun isRefreshingValue(isRefreshing: MutableState<Boolean>): Boolean = isRefreshing.value

private fun setIsRefreshing(isRefreshing: MutableState<Boolean>, value: Boolean) {
    isRefreshing.value = value
}

private fun isInitialLoadValue(isInitialLoad: MutableState<Boolean>): Boolean = isInitialLoad.value

private fun setIsInitialLoad(isInitialLoad: MutableState<Boolean>, value: Boolean) {
    isInitialLoad.value = value
}

private fun shouldLoadMoreValue(shouldLoadMore: State<Boolean>): Boolean = shouldLoadMore.value

// More orders are requested once the last visible item is within two of the end of the list.
private fun shouldLoadMore(
    listState: LazyListState,
    viewModel: SquareMyOrdersViewModel,
    loading: State<Boolean>,
    orders: State<List<GuaranteeOrder>>,
): Boolean {
    // With nothing visible this falls back to 0. For an empty list, 0 >= 0 - 2 would hold, so the
    // isNotEmpty check below is what blocks a load.
    val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    val totalItems = listState.layoutInfo.totalItemsCount
    // Example: with 20 items, last visible index 18 triggers a load, since 18 >= 20 - 2.
    return lastVisibleItem >= (totalItems - 2) &&
        !loadingValue(loading) &&
        viewModel.hasMore &&
        ordersValue(orders).isNotEmpty()
}

private fun refreshFromPull(
    viewModel: SquareMyOrdersViewModel,
    isRefreshing: MutableState<Boolean>,
) {
    // The flag is set before refresh() so the spinner condition above already excludes this
    // refresh.
    isRefreshing.value = true
    viewModel.refresh()
}

@Composable
private fun BoxScope.MyOrdersPullContent(
    viewModel: SquareMyOrdersViewModel,
    listState: LazyListState,
    orders: State<List<GuaranteeOrder>>,
    role: OrderListRole,
    onChatClick: (GuaranteeOrder) -> Unit,
    context: Context,
    onGoPayClick: (GuaranteeOrder) -> Unit,
    loading: State<Boolean>,
    isInitialLoad: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    colors: SquareColors,
) {
    when {
        // The full-screen spinner shows only on the first load with no orders. During a pull
        // refresh (isRefreshing true) or a later load, this branch is skipped and the else branch
        // renders the list, even if it is empty.
        loadingValue(loading) && isInitialLoadValue(isInitialLoad) && ordersValue(orders).isEmpty() && !isRefreshingValue(isRefreshing) -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = colors.accentOrange,
                )
            }
        }

        // An empty list while a load is still running falls through to the else branch, so the
        // empty state appears only once loading has finished.
        ordersValue(orders).isEmpty() && !loadingValue(loading) -> {
            MyOrdersEmptyState(onRetry = { viewModel.refresh() })
        }

        else -> {
            val contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            val verticalArrangement = Arrangement.spacedBy(10.dp)
            // The lambda reads orders.value when it runs instead of capturing a list, so keying on
            // the State holder still picks up new lists.
            val content = remember<LazyListScope.() -> Unit>(orders, role, onChatClick, context, viewModel, onGoPayClick) {
                {
                    val orderList = ordersValue(orders)
                    // Lazy list keys must be unique, so a repeated orderNo makes Compose throw.
                    items(
                        items = orderList,
                        key = { order -> order.orderNo },
                    ) { order ->
                        MyOrderItem(
                            order = order,
                            role = role,
                            onChatClick = onChatClick,
                            context = context,
                            viewModel = viewModel,
                            onGoPayClick = onGoPayClick,
                        )
                    }
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                content = content,
            )
        }
    }
}
