/*
 * Builds the guarantee square page from SquareViewModel's LiveData: a header with title, publish
 * button, keyword search and a scrolling tab row, then a total count and the item list. Every view
 * model value becomes Compose state through observeAsState, and every tap goes back to the view
 * model or a callback, so the screen itself keeps only the typed keyword and the list scroll
 * position. It calls refresh when first composed and loadMore whenever the last loaded row scrolls
 * into view, which gives paged loading.
 */
package com.chat.uikit.square.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.uikit.R
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.square.viewmodel.SquareCategoryTab
import com.chat.uikit.square.viewmodel.SquareViewModel
import java.text.DecimalFormat

/**
 * 担保广场：推荐/分类标签、关键词搜索、分页列表。
 */
@Composable
fun SquareScreen(
    viewModel: SquareViewModel,
    onPublish: () -> Unit,
    onItemClick: (GuaranteeItem) -> Unit,
) {
    // Each value below comes from a LiveData of the view model; the observeAsState argument is
    // shown only until that LiveData has a value, e.g. 0 for total.
    val colors = LocalSquareColors.current
    val selectedTopTab by viewModel.selectedTopTab.observeAsState(0)
    val categories by viewModel.categories.observeAsState(emptyList())
    val selectedCategoryTab by viewModel.selectedCategoryTab.observeAsState(SquareCategoryTab.Recommend)
    val items by viewModel.items.observeAsState(emptyList())
    val total by viewModel.total.observeAsState(0)
    val loading by viewModel.loading.observeAsState(false)
    val searchKeyword by viewModel.searchKeyword.observeAsState("")
    // Local copy of the search text, seeded once from searchKeyword; remember has no key, so later
    // changes to searchKeyword do not overwrite what is typed.
    var keywordInput by remember { mutableStateOf(searchKeyword) }
    val listState = rememberLazyListState()

    // 进入页面时加载分类与第一页
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time the screen enters composition, not on every
        // recomposition.
        viewModel.refresh()
    }
    // True once the last visible row reaches the last loaded item: with 20 items and row 19 on
    // screen, 19 >= 19 gives true. With nothing laid out the index is -1, and an empty list gives
    // false, so no loadMore is requested before the first page.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            items.isNotEmpty() && lastVisibleIndex >= items.size - 1
        }
    }
    // Keyed on the boolean, so loadMore is called on each change from false to true, not on every
    // scroll frame while the end stays in view.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) viewModel.loadMore()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.pageBackground)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.background)
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // Only top tab 0 is drawn here; the title takes the primary color when selectedTopTab
            // is 0, and tapping it selects tab 0.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.square_title),
                    color = if (selectedTopTab == 0) colors.textPrimary else colors.textSecondary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .weight(1f)
                        .clickable { viewModel.selectTopTab(0) },
                )
                // clip before background rounds the fill, and clickable before padding makes the
                // padded area part of the touch target.
                Text(
                    text = stringResource(R.string.square_publish),
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(colors.accentOrange)
                        .clickable { onPublish() }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Typing updates only keywordInput; nothing reaches the view model until the
                // search label beside the field is tapped.
                OutlinedTextField(
                    value = keywordInput,
                    onValueChange = { keywordInput = it },
                    placeholder = { Text(stringResource(R.string.square_search_hint)) },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.square_search),
                    color = colors.accentOrange,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .clickable { viewModel.search(keywordInput) }
                        .padding(8.dp),
                )
            }
            Spacer(Modifier.height(8.dp))
            // The fixed Recommend entry comes first, then the categories; category ids serve as
            // keys and must be unique or the lazy row throws.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                item {
                    CategoryTabLabel(
                        text = stringResource(R.string.square_recommend),
                        selected = selectedCategoryTab is SquareCategoryTab.Recommend,
                    ) { viewModel.selectCategoryTab(SquareCategoryTab.Recommend) }
                }
                // A category is highlighted when the selected tab is a Category with the same id;
                // tapping wraps its id in a new Category tab.
                items(categories, key = { it.id }) { category ->
                    CategoryTabLabel(
                        text = category.name,
                        selected = (selectedCategoryTab as? SquareCategoryTab.Category)?.id == category.id,
                    ) { viewModel.selectCategoryTab(SquareCategoryTab.Category(category.id)) }
                }
            }
        }
        Text(
            text = stringResource(R.string.square_item_count, total),
            color = colors.textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        )
        // weight(1f) gives the list area all height left after the header and the count line.
        Box(modifier = Modifier.weight(1f)) {
            when {
                // The spinner replaces the list only while nothing is loaded yet; during loadMore
                // the existing rows stay visible.
                loading && items.isEmpty() -> CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(32.dp),
                    color = colors.accentOrange,
                )

                items.isEmpty() -> Text(
                    text = stringResource(R.string.no_data),
                    color = colors.textSecondary,
                    modifier = Modifier.align(Alignment.Center),
                )

                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Rows are keyed by itemNo, which keeps positions stable as pages are
                    // appended; duplicate itemNo values would make the lazy list throw.
                    items(items, key = { it.itemNo }) { item ->
                        SquareItemCard(item) { onItemClick(item) }
                    }
                }
            }
        }
    }
}

/**
 * Selected tabs use the accent color and medium weight; clickable comes before padding, so the
 * padded area also takes taps.
 */
@Composable
private fun CategoryTabLabel(text: String, selected: Boolean, onClick: () -> Unit) {
    val colors = LocalSquareColors.current
    Text(
        text = text,
        color = if (selected) colors.accentOrange else colors.textSecondary,
        fontSize = 15.sp,
        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        modifier = Modifier
            .clickable { onClick() }
            .padding(vertical = 6.dp),
    )
}

/**
 * One list row: an 80dp cover on the left and title, price and seller lines on the right; the
 * whole row is the touch target.
 */
@Composable
private fun SquareItemCard(item: GuaranteeItem, onClick: () -> Unit) {
    val colors = LocalSquareColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground)
            .clickable { onClick() }
            .padding(12.dp),
    ) {
        // Coil loads coverUrl; the placeholder background is drawn under the image, so it shows
        // until a picture is drawn and stays if none loads.
        AsyncImage(
            model = item.coverUrl,
            contentDescription = null,
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(colors.imagePlaceholder),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = colors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            // The pattern groups thousands and keeps at most two decimals, using default-locale
            // symbols and half-even rounding: 1234.5 becomes 1,234.5, 1000 becomes 1,000 and 0.125
            // becomes 0.12.
            Text(
                text = "${DecimalFormat("#,##0.##").format(item.price)} ${item.tokenSymbol}",
                color = colors.accentOrange,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // Seller name and view count share one line; the count is inserted through the
            // square_item_views format string.
            Text(
                text = item.sellerName + " · " + stringResource(R.string.square_item_views, item.viewCount),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
