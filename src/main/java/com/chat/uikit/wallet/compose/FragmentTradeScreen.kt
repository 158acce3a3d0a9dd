package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.wallet.viewmodel.FragmentTradeViewModel

/**
 * 我的挂单：勾选后批量下架。
 */
@Composable
fun FragmentTradeScreen(vm: FragmentTradeViewModel, onBackClick: () -> Unit) {
    val fragments by vm.fragments.observeAsState(emptyList())
    val loading by vm.loading.observeAsState(false)
    val delisting by vm.delisting.observeAsState(false)
    val result by vm.delistResult.observeAsState()
    val error by vm.error.observeAsState()
    var selected by remember { mutableStateOf(emptySet<Long>()) }

    LaunchedEffect(Unit) { vm.fetchOnSaleFragments() }

    Box(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            BoxTopBar(stringResource(R.string.fragment_my_listings), onBackClick)
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.fragment_on_sale_count, fragments.size), color = DarkText, modifier = Modifier.weight(1f))
                Button(
                    enabled = !delisting && selected.isNotEmpty(),
                    onClick = {
                        vm.delistFragments(fragments.filter { it.userFragmentId in selected })
                        selected = emptySet()
                    },
                ) { Text(stringResource(R.string.fragment_delist_count, selected.size)) }
            }
            if (loading || delisting) CircularProgressIndicator(Modifier.padding(16.dp))
            error?.let { Text(it, color = Color.Red, modifier = Modifier.padding(16.dp)) }
            if (!loading && fragments.isEmpty()) Text(stringResource(R.string.fragment_no_listings), color = Color.Gray, modifier = Modifier.padding(16.dp))
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(fragments, key = { it.userFragmentId }) { f ->
                    val toggle = { selected = if (f.userFragmentId in selected) selected - f.userFragmentId else selected + f.userFragmentId }
                    Row(
                        Modifier.fillMaxWidth().background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp)).clickable { toggle() }.padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = f.userFragmentId in selected, onCheckedChange = { toggle() })
                        Column(Modifier.weight(1f)) {
                            Text(f.name, fontWeight = FontWeight.Bold, color = DarkText)
                            Text(stringResource(R.string.fragment_rarity, f.rarity), color = Color.Gray, fontSize = 12.sp)
                        }
                        Text(stringResource(R.string.fragment_price, f.marketPrice, "USDT"), color = DarkText)
                    }
                }
            }
        }
        result?.let { r ->
            BoxOverlay({ vm.clearDelistResult() }) {
                Text(stringResource(R.string.fragment_delisted, r.successCount, r.failCount), fontWeight = FontWeight.Bold, color = DarkText)
                r.errorMsg?.let { Text(it, color = Color.Red) }
                Button(onClick = { vm.clearDelistResult() }) { Text(stringResource(R.string.blind_box_ok)) }
            }
        }
    }
}
