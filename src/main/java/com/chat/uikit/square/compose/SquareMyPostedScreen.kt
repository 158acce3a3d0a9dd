/*
 * Shows the user's own posted items, filtered by a tab (all, on sale, off shelf), as a list with
 * pull-to-refresh, paging and per-item edit and shelf-toggle buttons. All list data lives in
 * SquareMyPostedViewModel as LiveData and is read through observeAsState, while taps are forwarded
 * as calls such as selectTab, refresh, loadMore, offShelf and onShelf. On entry the screen calls
 * refresh once. It calls loadMore when the last loaded row becomes visible. A local isRefreshing
 * flag drives the pull indicator and is cleared whenever the view model's loading turns false.
 * Each row is drawn by MyPostedItemCard, whose two buttons are PostedButton pills.
 */
package com.chat.uikit.square.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.uikit.R
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.square.viewmodel.MyPostedTab
import com.chat.uikit.square.viewmodel.SquareMyPostedViewModel
import java.text.DecimalFormat

/**
 * 我发布的：全部/已上架/已下架，上架下架、编辑、新建。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SquareMyPostedScreen(
    viewModel: SquareMyPostedViewModel,
    onBack: () -> Unit,
    onCreateClick: () -> Unit,
    onOpenEdit: (String) -> Unit,
    onOpenDetail: (String) -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalSquareColors.current
    val selectedTab by viewModel.selectedTab.observeAsState(MyPostedTab.All)
    val items by viewModel.items.observeAsState(emptyList())
    val total by viewModel.total.observeAsState(0)
    val loading by viewModel.loading.observeAsState(false)
    val actionMessage by viewModel.actionMessage.observeAsState()
    // Kept separate from loading so the pull indicator shows only for a user pull, not for first
    // loads or paging; the effect keyed on loading resets it.
    var isRefreshing by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Keyed on Unit, so it runs when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }
    // Restarts every time loading changes and ends the pull indicator once loading is false,
    // whether the load succeeded or not.
    LaunchedEffect(loading) {
        if (!loading) isRefreshing = false
    }
    // Each non-null message is shown once as a toast and then cleared in the view model, so
    // recomposition does not show it again.
    LaunchedEffect(actionMessage) {
        actionMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearActionMessage()
        }
    }
    // derivedStateOf reads the list layout, loading and items, so it recomputes on scroll or data
    // change but only triggers recomposition when the boolean flips. Example: 20 items with the
    // last visible index 19 gives 19 >= 19, so it is true; an empty list always gives false, so
    // paging never starts from an empty screen.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            !loading && items.isNotEmpty() && lastVisibleIndex >= items.size - 1
        }
    }
    // Reacts only to a change of shouldLoadMore, so staying at the bottom does not call loadMore
    // repeatedly; loading going true in between flips it back to false.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && viewModel.hasMore) viewModel.loadMore()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.background)
                .statusBarsPadding()
        ) {
            // The trailing add icon sits at the end of the top bar and starts creating a new post
            // through onCreateClick.
            SquareTopBar(stringResource(R.string.square_my_posted), onBack) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = stringResource(R.string.square_publish),
                    tint = colors.textPrimary,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable { onCreateClick() },
                )
            }
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One label per enum entry; the when must cover every MyPostedTab, so adding a tab
                // needs a new string here. The selected tab is drawn orange and medium weight.
                MyPostedTab.entries.forEach { tab ->
                    Text(
                        text = stringResource(
                            when (tab) {
                                MyPostedTab.All -> R.string.square_posted_all
                                MyPostedTab.OnSale -> R.string.square_posted_on_sale
                                MyPostedTab.OffShelf -> R.string.square_posted_off_shelf
                            }
                        ),
                        color = if (tab == selectedTab) colors.accentOrange else colors.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = if (tab == selectedTab) FontWeight.Medium else FontWeight.Normal,
                        modifier = Modifier.clickable { viewModel.selectTab(tab) },
                    )
                }
                // Pushes the count to the right edge; the count is the view model's total, not
                // items.size, so it need not match the rows loaded so far.
                Spacer(Modifier.weight(1f))
                Text(stringResource(R.string.square_item_count, total), color = colors.textSecondary, fontSize = 12.sp)
            }
        }
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                isRefreshing = true
                viewModel.refresh()
            },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(colors.pageBackground),
        ) {
            // First match wins. The centre spinner appears only on a load with nothing shown yet
            // and no pull in progress, since a pull has its own indicator. The empty text appears
            // only when no load is running. Any other case, including paging with items present,
            // shows the list.
            when {
                loading && items.isEmpty() && !isRefreshing -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center).size(32.dp),
                    color = colors.accentOrange,
                )

                items.isEmpty() && !loading -> Text(
                    stringResource(R.string.no_data),
                    color = colors.textSecondary,
                    modifier = Modifier.align(Alignment.Center),
                )

                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // itemNo is the lazy-list key, so it must be unique across the list, because
                    // LazyColumn rejects duplicate keys. A status of 1 is treated as on sale and
                    // calls offShelf; any other status calls onShelf.
                    items(items, key = { it.itemNo }) { item ->
                        MyPostedItemCard(
                            item = item,
                            onOpen = { onOpenDetail(item.itemNo) },
                            onEdit = { onOpenEdit(item.itemNo) },
                            onToggleShelf = {
                                if (item.status == 1) viewModel.offShelf(item.itemNo) else viewModel.onShelf(item.itemNo)
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Card for one posted item: cover, title, price, status and an edit/shelf button row; tapping
 * anywhere outside the buttons opens the detail.
 */
@Composable
private fun MyPostedItemCard(
    item: GuaranteeItem,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onToggleShelf: () -> Unit,
) {
    val colors = LocalSquareColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground)
            .clickable { onOpen() }
            .padding(12.dp),
    ) {
        Row {
            AsyncImage(
                model = item.coverUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.imagePlaceholder),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    item.title,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                // Pattern "#,##0.##" groups thousands and keeps at most two decimals, using the
                // default locale's symbols; for example 1234.567 becomes "1,234.57" and 1000.0
                // becomes "1,000".
                Text(
                    "${DecimalFormat("#,##0.##").format(item.price)} ${item.tokenSymbol}",
                    color = colors.accentOrange,
                    fontSize = 14.sp,
                )
            }
            // A non-empty statusLabel from the item wins; otherwise the label falls back to on
            // sale for status 1 and off shelf for any other value.
            Text(
                text = item.statusLabel.ifEmpty {
                    stringResource(if (item.status == 1) R.string.square_posted_on_sale else R.string.square_posted_off_shelf)
                },
                color = if (item.status == 1) colors.accentGreen else colors.textSecondary,
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Buttons are packed at the right end; the shelf button text mirrors the toggle, take off
        // for status 1 and put on otherwise.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            PostedButton(stringResource(R.string.square_item_edit), primary = false, onClick = onEdit)
            PostedButton(
                stringResource(if (item.status == 1) R.string.square_item_take_off else R.string.square_item_put_on),
                primary = true,
                onClick = onToggleShelf,
            )
        }
    }
}

/**
 * Pill-shaped text button; primary uses white text on the orange accent, the other style uses the
 * primary text colour on the search bar background.
 */
@Composable
private fun PostedButton(text: String, primary: Boolean, onClick: () -> Unit) {
    val colors = LocalSquareColors.current
    Text(
        text = text,
        color = if (primary) Color.White else colors.textPrimary,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (primary) colors.accentOrange else colors.searchBarBackground)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
