package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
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
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.uikit.R
import com.chat.uikit.wallet.viewmodel.FragmentHistoryViewModel

/**
 * 融合与晋升记录，各自分页。
 */
@Composable
fun FragmentHistoryScreen(onBackClick: () -> Unit, viewModel: FragmentHistoryViewModel = viewModel()) {
    val composeLogs by viewModel.composeLogs.collectAsState()
    val composeLoading by viewModel.composeLoading.collectAsState()
    val composeHasMore by viewModel.composeHasMore.collectAsState()
    val upgradeLogs by viewModel.upgradeLogs.collectAsState()
    val upgradeLoading by viewModel.upgradeLoading.collectAsState()
    val upgradeHasMore by viewModel.upgradeHasMore.collectAsState()
    var tab by remember { mutableIntStateOf(0) }

    LaunchedEffect(Unit) {
        viewModel.fetchComposeLogs()
        viewModel.fetchUpgradeLogs()
    }

    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        BoxTopBar(stringResource(R.string.fragment_history_title), onBackClick)
        TabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text(stringResource(R.string.fragment_tab_compose)) })
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text(stringResource(R.string.fragment_tab_upgrade)) })
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (tab == 0) {
                items(composeLogs, key = { it.id }) { log ->
                    Column(Modifier.fillMaxWidth().background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp)).padding(12.dp)) {
                        Text(stringResource(R.string.fragment_composed, log.produced, log.result.name), fontWeight = FontWeight.Bold, color = DarkText)
                        Text(log.materials.joinToString(" · ") { "${it.fragmentName} ×${it.totalConsumed}" }, color = DarkText, fontSize = 13.sp)
                        Text(log.createdAt, color = Color.Gray, fontSize = 12.sp)
                    }
                }
                item { HistoryFooter(composeLoading, composeLogs.isEmpty(), composeHasMore) { viewModel.fetchComposeLogs(loadMore = true) } }
            } else {
                items(upgradeLogs, key = { it.id }) { log ->
                    Column(Modifier.fillMaxWidth().background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp)).padding(12.dp)) {
                        Text(
                            stringResource(R.string.fragment_upgrade_row, log.fromName, log.fromCount, log.toName, log.toCount, log.toRarity),
                            fontWeight = FontWeight.Bold, color = DarkText,
                        )
                        Text(stringResource(R.string.blind_box_quantity, log.qty), color = DarkText, fontSize = 13.sp)
                        Text(log.createdAt, color = Color.Gray, fontSize = 12.sp)
                    }
                }
                item { HistoryFooter(upgradeLoading, upgradeLogs.isEmpty(), upgradeHasMore) { viewModel.fetchUpgradeLogs(loadMore = true) } }
            }
        }
    }
}

@Composable
private fun HistoryFooter(loading: Boolean, empty: Boolean, hasMore: Boolean, onLoadMore: () -> Unit) {
    when {
        loading -> CircularProgressIndicator(Modifier.padding(8.dp))
        empty -> Text(stringResource(R.string.fragment_history_empty), color = Color.Gray)
        hasMore -> TextButton(onClick = onLoadMore) { Text(stringResource(R.string.blind_box_load_more)) }
    }
}
