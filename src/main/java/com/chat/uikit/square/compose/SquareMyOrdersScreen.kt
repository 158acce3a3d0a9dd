package com.chat.uikit.square.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.chat.uikit.square.model.OrderListRole
import com.chat.uikit.square.model.OrderStatusTab
import com.chat.uikit.square.viewmodel.SquareMyOrdersViewModel
import com.luck.picture.lib.utils.ToastUtils

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SquareMyOrdersScreen(
    viewModel: SquareMyOrdersViewModel,
    role: OrderListRole,
    titleResId: Int,
    onBack: () -> Unit = {},
    onChatClick: (String) -> Unit = {},
    onGoPayClick: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val colors = LocalSquareColors.current
    val selectedTab by viewModel.selectedTab.observeAsState(OrderStatusTab.All)
    val orders by viewModel.orders.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(initial = false)
    val actionMessage by viewModel.actionMessage.observeAsState()
    var isRefreshing by remember { mutableStateOf(false) }
    var isInitialLoad by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // Keyed on Unit, so the first page is fetched once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchOrders(true)
    }
    // Once loading finishes, the refresh indicator and the first-load state are cleared.
    LaunchedEffect(loading) {
        if (!loading) {
            isRefreshing = false
            isInitialLoad = false
        }
    }
    // A pending action message is shown once as a toast and then cleared.
    LaunchedEffect(actionMessage) {
        // Clearing the message resets it to null, so an identical later message still changes the
        // key and shows again.
        val message = actionMessage
        if (message != null) {
            ToastUtils.showToast(context, message)
            viewModel.clearActionMessage()
        }
    }
    val shouldLoadMore by remember {
        derivedStateOf {
            // Load-more fires when the last visible row is the last order, e.g. 20 orders with row
            // 19 on screen. An empty list never triggers it, and an empty viewport gives -1.
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            !loading && orders.isNotEmpty() && lastVisibleIndex >= orders.size - 1
        }
    }
    // Keyed on the derived flag, so loadMore runs only when the flag turns true. Loading flips it
    // false, so the next page is requested only after the current one finishes.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            viewModel.loadMore()
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.background)
                .statusBarsPadding()
        ) {
            MyOrdersTopBar(titleResId, onBack)
            MyOrdersTabRow(selectedTab) { viewModel.selectTab(it) }
        }
        // isRefreshing is set only by the pull gesture, so tab or page loads never show the pull
        // indicator. The loading effect clears it.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                isRefreshing = true
                viewModel.fetchOrders(true)
            },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(colors.pageBackground)
        ) {
            MyOrdersListContent(
                viewModel,
                listState,
                orders,
                role,
                onChatClick,
                context,
                onGoPayClick,
                loading,
                isInitialLoad,
                isRefreshing,
                colors
            )
        }
    }
}
