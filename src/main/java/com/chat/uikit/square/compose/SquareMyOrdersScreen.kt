/*
 * Shows the guarantee orders for one role, with a status tab row, pull-to-refresh, paging as the
 * last row comes into view, and action buttons on each order. SquareMyOrdersScreen observes the
 * view model's LiveData (selected tab, orders, loading flag, action message), starts the first
 * fetch, and passes the current state down to MyOrdersListContent. That function picks a spinner,
 * an empty state or a LazyColumn of cards. Each card asks OrderActionsResolver which actions apply
 * for the role and status, and MyOrderItem sends a tapped action either to a caller callback or to
 * a view-model call. The outcome of those calls returns as an action message, which the screen
 * shows as a toast and then clears.
 */
package com.chat.uikit.square.compose

import android.content.Context
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.base.config.WKApiConfig
import com.chat.uikit.R
import com.chat.uikit.enity.GuaranteeOrder
import com.chat.uikit.square.model.OrderAction
import com.chat.uikit.square.model.OrderActionType
import com.chat.uikit.square.model.OrderActionsResolver
import com.chat.uikit.square.model.OrderListRole
import com.chat.uikit.square.model.OrderStatusTab
import com.chat.uikit.square.viewmodel.SquareMyOrdersViewModel
import com.lorvevan.wukongim.entity.WKChannelType
import com.luck.picture.lib.utils.ToastUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Entry point of the screen. The role decides whose side of each order is shown and which actions
 * apply, and titleResId sets the top bar title. Every callback defaults to a no-op. onChatClick
 * receives the counterparty uid, onGoPayClick receives the order number, and onOpenItem receives
 * the item number.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SquareMyOrdersScreen(
    viewModel: SquareMyOrdersViewModel,
    role: OrderListRole,
    titleResId: Int,
    onBack: () -> Unit = {},
    onChatClick: (String) -> Unit = {},
    onGoPayClick: (String) -> Unit = {},
    onOpenItem: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val colors = LocalSquareColors.current
    // These initial values cover the time before each LiveData emits: the All tab, no orders and
    // not loading. The action message starts as null, so no toast appears.
    val selectedTab by viewModel.selectedTab.observeAsState(OrderStatusTab.All)
    val orders by viewModel.orders.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(initial = false)
    val actionMessage by viewModel.actionMessage.observeAsState()
    // isRefreshing is set here only by the pull gesture. Both flags are cleared by the loading
    // effect below, and MyOrdersListContent reads both when it picks what to show.
    var isRefreshing by remember { mutableStateOf(false) }
    var isInitialLoad by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // Keyed on Unit, so it runs once when the screen enters composition and not on recomposition.
    // It passes true, the same argument that pull-to-refresh uses.
    LaunchedEffect(Unit) {
        viewModel.fetchOrders(true)
    }
    // Once loading finishes, the refresh indicator and the first-load state are cleared.
    LaunchedEffect(loading) {
        // The effect is keyed on loading, so it runs on first composition and then only when the
        // flag changes value. The refresh indicator therefore clears only when loading changes to
        // false.
        if (!loading) {
            isRefreshing = false
            isInitialLoad = false
        }
    }
    // A pending action message is shown once as a toast and then cleared.
    LaunchedEffect(actionMessage) {
        // Copying the value into a local lets the null check smart-cast it, which a delegated
        // property does not allow. After the clear, the value is null again, so the same text
        // arriving later changes the key and is toasted again.
        val message = actionMessage
        if (message != null) {
            ToastUtils.showToast(context, message)
            viewModel.clearActionMessage()
        }
    }
    // derivedStateOf reads the layout info, loading and orders, and notifies only when the boolean
    // result flips, so scrolling does not recompose on every frame. The list holds only order
    // rows, so indices match. For example, with 20 orders and the last visible index at 19, 19 >=
    // 19 is true. With no orders the result is always false.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            !loading && orders.isNotEmpty() && lastVisibleIndex >= orders.size - 1
        }
    }
    // loadMore is called only when shouldLoadMore changes to true. When loading becomes true it
    // turns false. If a load ends with the last row still visible, it turns true again and asks
    // for another page. This effect does not track whether more pages exist.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            viewModel.loadMore()
        }
    }

    // The header column takes the background and the status bar padding. The refresh box below
    // takes all the remaining height through weight(1f).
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
        // isRefreshing is set before the fetch so the indicator shows at once. It is cleared by
        // the loading effect.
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
            // The arguments are positional, so their order must match the parameter list of
            // MyOrdersListContent. That function extends BoxScope, which is why it is called
            // inside the refresh box.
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
                colors,
                onOpenItem,
            )
        }
    }
}

/**
 * Top bar with a back icon that has no ripple (indication is null) and uses a remembered
 * interaction source. The title is centred in the 56dp box, while the icon is pinned to the start.
 */
@Composable
private fun MyOrdersTopBar(
    @StringRes titleResId: Int,
    onBack: () -> Unit,
) {
    val colors = LocalSquareColors.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        val backInteraction = remember { MutableInteractionSource() }
        Icon(
            painter = painterResource(R.drawable.icon_arrow_left),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .align(Alignment.CenterStart)
                .clickable(
                    interactionSource = backInteraction,
                    indication = null,
                    onClick = { onBack() },
                ),
            tint = colors.textPrimary,
        )
        Text(
            text = stringResource(titleResId),
            color = colors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Maps each tab to its label. Most tabs reuse the order status strings; for example, PendingPay
 * shows the same text as status 0 in orderStatusFallback. The when has no else branch, so every
 * new OrderStatusTab value needs a branch here before this compiles.
 */
@Composable
private fun orderStatusTabLabel(tab: OrderStatusTab): String = stringResource(
    when (tab) {
        OrderStatusTab.All -> R.string.square_tab_all
        OrderStatusTab.PendingPay -> R.string.square_order_status_0
        OrderStatusTab.PendingDeliver -> R.string.square_order_status_1
        OrderStatusTab.PendingConfirm -> R.string.square_order_status_2
        OrderStatusTab.Completed -> R.string.square_order_status_3
        OrderStatusTab.Cancelled -> R.string.square_order_status_4
        OrderStatusTab.Appealing -> R.string.square_order_status_5
        OrderStatusTab.Refunded -> R.string.square_order_status_6
    },
)

/**
 * Tabs appear in OrderStatusTab.entriesOrdered order. A tap only calls onSelect. The highlight
 * moves only when the view model's selectedTab LiveData emits the new tab.
 */
@Composable
private fun MyOrdersTabRow(
    selectedTab: OrderStatusTab,
    onSelect: (OrderStatusTab) -> Unit,
) {
    val colors = LocalSquareColors.current
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // No key is given, so tab items are identified by their position.
        items(OrderStatusTab.entriesOrdered) { tab ->
            val isSelected = tab == selectedTab
            Column(
                modifier = Modifier
                    .clickable { onSelect(tab) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = orderStatusTabLabel(tab),
                    color = if (isSelected) colors.accentOrange else colors.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                )
                // Only the selected tab draws the 24dp by 2dp underline, in the same accent colour
                // as its label.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .width(24.dp)
                            .height(2.dp)
                            .background(colors.accentOrange, RoundedCornerShape(1.dp)),
                    )
                }
            }
        }
    }
}

// ============================================================================
// UI：单个订单卡片
// ============================================================================

/**
 * One order: its card, with each action button joined to the view model; tapping the card opens
 * the item.
 */
@Composable
private fun MyOrderItem(
    order: GuaranteeOrder,
    role: OrderListRole,
    onChatClick: (String) -> Unit,
    context: Context,
    viewModel: SquareMyOrdersViewModel,
    onGoPayClick: (String) -> Unit,
    onOpenItem: (String) -> Unit,
) {
    // The outer clickable opens the item. The buttons inside the card have their own clickable
    // handlers, which consume their taps, so pressing a button does not also open the item.
    Box(modifier = Modifier.clickable { onOpenItem(order.itemNo) }) {
        MyOrderItemCard(order, role) { action ->
            when (action.type) {
                // Chat uses the same counterparty uid that the card header shows for this role.
                OrderActionType.Contact -> onChatClick(OrderActionsResolver.counterpartyUid(role, order))
                OrderActionType.GoPay -> onGoPayClick(order.orderNo)
                // Deliver, Confirm and Cancel go straight to the view model with no confirmation
                // step. Their results come back through actionMessage as a toast.
                OrderActionType.Deliver -> viewModel.deliverOrder(order.orderNo)
                OrderActionType.Confirm -> viewModel.confirmOrder(order.orderNo)
                OrderActionType.Cancel -> viewModel.cancelOrder(order.orderNo)
                // 申请售后需填写原因
                OrderActionType.Appeal -> {
                    // A plain Android EditText and an AppCompat AlertDialog are built from the
                    // context passed down from the screen, outside Compose. The reason is trimmed
                    // before it is sent. An empty reason is still passed on to appealOrder.
                    val input = EditText(context).apply { setHint(R.string.square_order_appeal_hint) }
                    AlertDialog.Builder(context)
                        .setTitle(R.string.square_order_appeal)
                        .setView(input)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.common_ok) { _, _ ->
                            viewModel.appealOrder(order.orderNo, input.text.toString().trim())
                        }
                        .show()
                }
            }
        }
    }
}

/**
 * Draws one card and does no work itself. Every button tap is forwarded to onActionClick along
 * with its OrderAction.
 */
@Composable
private fun MyOrderItemCard(
    order: GuaranteeOrder,
    role: OrderListRole,
    onActionClick: (OrderAction) -> Unit,
) {
    val colors = LocalSquareColors.current

    val counterpartyUid = OrderActionsResolver.counterpartyUid(role, order)
    val rawCounterpartyName = OrderActionsResolver.counterpartyName(role, order)
    // ifBlank also treats a whitespace-only name as missing and shows the uid instead.
    val counterpartyName = rawCounterpartyName.ifBlank { counterpartyUid }
    // Remembered per uid, so the avatar URL is built once per counterparty rather than on every
    // recomposition.
    val avatarUrl = remember(counterpartyUid) {
        WKApiConfig.getShowAvatar(counterpartyUid, WKChannelType.PERSONAL)
    }
    // The pattern gives digit grouping, at least one integer digit and at most two decimals. In a
    // US locale, 1234.5 becomes "1,234.5" and 1000 becomes "1,000". The separators follow the
    // default locale.
    val priceText = remember(order.price) {
        DecimalFormat("#,##0.##").format(order.price)
    }
    // Remembered per createdAt, so parsing runs only when the timestamp string changes.
    val timeText = remember(order.createdAt) {
        formatOrderTime(order.createdAt)
    }

    // order.statusLabel is shown when present. ifEmpty, not ifBlank, decides this, so a
    // whitespace-only label is shown as it is instead of the local fallback.
    val statusText = order.statusLabel.ifEmpty {
        orderStatusFallback(order.status)
    }
    // Status 3 (the Completed tab's label resource) is green, and 4 and 6 use the secondary text
    // colour. Every other code, including unknown ones, is orange.
    val statusColor = when (order.status) {
        3 -> colors.accentGreen
        4, 6 -> colors.textSecondary
        else -> colors.accentOrange
    }

    // Actions depend only on role and status, so they are recomputed only when one of those
    // changes.
    val actions = remember(role, order.status) {
        OrderActionsResolver.resolve(role, order.status)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 25dp avatar is clipped with an 18dp corner radius. That is more than half its
            // size, so the shape is clamped to a circle.
            AsyncImage(
                model = avatarUrl,
                contentDescription = counterpartyName,
                modifier = Modifier
                    .size(25.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(colors.imagePlaceholder),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = counterpartyName,
                fontSize = 14.sp,
                color = colors.textPrimary,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = statusText,
                fontSize = 12.sp,
                color = statusColor,
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // The product image is always the local placeholder. order.title is used only as its
            // content description.
            Image(
                painter = painterResource(R.mipmap.icon_placeholder),
                contentDescription = order.title,
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = order.title,
                    fontSize = 14.sp,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // alignByBaseline on both texts keeps the 12sp amount and the 10sp token symbol on
                // one baseline despite their different sizes.
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier,
                ) {
                    Text(
                        text = stringResource(R.string.square_order_paid_amount, priceText, ""),
                        fontSize = 12.sp,
                        color = colors.textPrimary,
                        modifier = Modifier.alignByBaseline(),
                    )
                    Text(
                        text = order.tokenSymbol.ifEmpty { "USDT" },
                        fontSize = 10.sp,
                        color = colors.textPrimary,
                        modifier = Modifier
                            .alignByBaseline()
                            .padding(start = 2.dp),
                    )
                }
            }
        }

        // When actions exist, the time shares a row with the buttons. Otherwise the time gets its
        // own line, and only if it is not empty.
        if (actions.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider(
                color = if (colors.isDark) Color(0xFF333333) else Color(0xFFEEEEEE),
            )
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = timeText,
                    fontSize = 11.sp,
                    color = colors.textSecondary,
                    modifier = Modifier.weight(1f),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Buttons keep the resolver's order. Primary actions are drawn filled and all
                    // others outlined.
                    actions.forEach { action ->
                        if (action.primary) {
                            MyOrdersPrimaryButton(
                                text = stringResource(action.labelResId),
                                onClick = { onActionClick(action) },
                            )
                        } else {
                            MyOrdersOutlineButton(
                                text = stringResource(action.labelResId),
                                onClick = { onActionClick(action) },
                            )
                        }
                    }
                }
            }
        } else {
            if (timeText.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = timeText,
                    fontSize = 11.sp,
                    color = colors.textSecondary,
                )
            }
        }
    }
}

/**
 * Codes outside 0 to 6 fall back to the status 0 label.
 */
@Composable
private fun orderStatusFallback(status: Int): String {
    val res = when (status) {
        0 -> R.string.square_order_status_0
        1 -> R.string.square_order_status_1
        2 -> R.string.square_order_status_2
        3 -> R.string.square_order_status_3
        4 -> R.string.square_order_status_4
        5 -> R.string.square_order_status_5
        6 -> R.string.square_order_status_6
        else -> R.string.square_order_status_0
    }
    return stringResource(res)
}

/**
 * Outlined button with no ripple. Its border colour follows colors.isDark.
 */
@Composable
private fun MyOrdersOutlineButton(text: String, onClick: () -> Unit) {
    val colors = LocalSquareColors.current
    val shape = RoundedCornerShape(16.dp)
    Text(
        text = text,
        modifier = Modifier
            .clip(shape)
            .border(1.dp, if (colors.isDark) Color(0xFF444444) else Color(0xFFDDDDDD), shape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = colors.textPrimary,
        fontSize = 13.sp
    )
}

/**
 * Filled button with a fixed background and white text, and no ripple. It ignores the dark theme.
 */
@Composable
private fun MyOrdersPrimaryButton(text: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    Text(
        text = text,
        modifier = Modifier
            .clip(shape)
            .background(Color(0xFFFF7A00))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 13.sp
    )
}

/**
 * Picks one of three states, and the first match wins. Loading with orders already present goes to
 * the list, so a refresh keeps existing rows on screen. No orders and not loading shows the empty
 * state. No orders during a pull-refresh falls through to an empty LazyColumn.
 */
@Composable
private fun BoxScope.MyOrdersListContent(
    viewModel: SquareMyOrdersViewModel,
    listState: LazyListState,
    orders: List<GuaranteeOrder>,
    role: OrderListRole,
    onChatClick: (String) -> Unit,
    context: Context,
    onGoPayClick: (String) -> Unit,
    loading: Boolean,
    isInitialLoad: Boolean,
    isRefreshing: Boolean,
    colors: SquareColors,
    onOpenItem: (String) -> Unit,
) {
    when {
        loading && isInitialLoad && orders.isEmpty() && !isRefreshing -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = colors.accentOrange,
                )
            }
        }

        orders.isEmpty() && !loading -> {
            // Retry calls viewModel.refresh(), not the fetchOrders(true) call that pull-to-refresh
            // makes.
            MyOrdersEmptyState(onRetry = { viewModel.refresh() })
        }

        else -> {
            val contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            val verticalArrangement = Arrangement.spacedBy(10.dp)
            // Keyed on the list itself, so each new list from the view model rebuilds the content.
            val content = remember<LazyListScope.() -> Unit>(orders, role, onChatClick, context, viewModel, onGoPayClick, onOpenItem) {
                {
                    val orderList = orders
                    // Rows are keyed by orderNo, so order numbers must be unique within the list;
                    // LazyColumn rejects duplicate keys. Stable keys also keep each row's state
                    // attached to its order when the list changes.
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
                            onOpenItem = onOpenItem,
                        )
                    }
                }
            }

            // This is the same listState that the screen's shouldLoadMore reads to detect the last
            // visible row.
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

/**
 * Empty-state view with an image, a no-data message and a full-width retry button. Unlike the
 * action buttons, the retry button keeps the default ripple.
 */
@Composable
private fun MyOrdersEmptyState(onRetry: () -> Unit) {
    val colors = LocalSquareColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 40.dp, end = 40.dp, top = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Image(
            painter = painterResource(R.mipmap.icon_squere_empty),
            contentDescription = null,
            modifier = Modifier.size(width = 260.dp, height = 152.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(20.dp))
        Text(
            stringResource(R.string.no_data),
            color = colors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(32.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.accentOrange)
                .clickable(onClick = onRetry),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.tap_to_retry),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Tries each known input format in turn; falls back to the raw string if none parses.
private fun formatOrderTime(createdAt: String): String {
    // Blank input returns an empty string, which hides the time line on cards that have no
    // actions.
    if (createdAt.isBlank()) return ""
    // Patterns are tried in order and the first successful parse wins. A timestamp with
    // milliseconds fails the first pattern, because a '.' appears where the zone offset is
    // expected, and then matches the second.
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd HH:mm:ss"
    )
    // A new output formatter is created on each call rather than shared. SimpleDateFormat
    // instances are not thread-safe.
    val output = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
    for (pattern in patterns) {
        runCatching {
            // Parsing uses Locale.US so digits and separators are read the same on every device.
            // The default time zone matters only for the third pattern, which has no offset; the
            // first two take the offset from the string.
            val parser = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }
            // A thrown parse exception and a null result both make this pattern yield null, so the
            // loop moves on to the next pattern.
            output.format(parser.parse(createdAt) ?: return@runCatching null)
        }.getOrNull()?.let { return it }
    }
    // When no pattern parses, the original string is shown unchanged.
    return createdAt
}
