package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.enity.BlindBoxMarketItem
import com.chat.uikit.wallet.viewmodel.BlindBoxMarketViewModel

/**
 * 盲盒商城：分页列表，点击进入详情。
 */
@Composable
fun BlindBoxMarketScreen(
    vm: BlindBoxMarketViewModel,
    onBack: () -> Unit,
    onBoxClick: (BlindBoxMarketItem) -> Unit,
) {
    val list by vm.marketList.observeAsState(emptyList())
    val loading by vm.loading.observeAsState(false)
    val hasMore by vm.hasMore.observeAsState(true)

    LaunchedEffect(Unit) { vm.fetchData(reset = true) }

    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        BoxTopBar(stringResource(R.string.blind_box_market_title), onBack)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(list, key = { it.id }) { box ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp))
                        .clickable { onBoxClick(box) }
                        .padding(12.dp),
                ) {
                    Text(box.name, fontWeight = FontWeight.Bold, color = DarkText)
                    Text(box.description, color = Color.Gray, fontSize = 13.sp)
                    Text(stringResource(R.string.blind_box_price_usd, box.price), color = DarkText)
                    Text(stringResource(R.string.blind_box_sold_of, box.sold, box.total), color = Color.Gray, fontSize = 12.sp)
                }
            }
            item {
                if (loading) {
                    CircularProgressIndicator(Modifier.padding(8.dp))
                } else if (list.isEmpty()) {
                    Text(stringResource(R.string.blind_box_market_empty), color = Color.Gray)
                } else if (hasMore) {
                    TextButton(onClick = { vm.loadMore() }) { Text(stringResource(R.string.blind_box_load_more)) }
                }
            }
        }
    }
}
