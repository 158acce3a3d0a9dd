package com.chat.uikit.wallet.compose

import android.widget.Toast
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.enity.MyFragmentItem
import com.chat.uikit.wallet.viewmodel.FragmentComposeViewModel
import com.chat.uikit.wallet.viewmodel.FragmentUpgradeViewModel
import com.chat.uikit.wallet.viewmodel.FragmentWarehouseViewModel

/**
 * 碎片仓库：仓库（搜索、多选挂售）、融合、晋升三个分页。
 * onTabSelected 收到切换到的分页下标。
 */
@Composable
fun FragmentWarehouseScreen(
    viewModel: FragmentWarehouseViewModel,
    composeViewModel: FragmentComposeViewModel,
    upgradeViewModel: FragmentUpgradeViewModel,
    onBack: () -> Unit,
    onTabSelected: (Int) -> Unit,
    onGoMarket: () -> Unit,
    onEquip: (MyFragmentItem) -> Unit,
) {
    var tab by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        viewModel.fetchData()
        composeViewModel.fetchData()
        upgradeViewModel.fetchData()
    }
    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        BoxTopBar(stringResource(R.string.fragment_warehouse_title), onBack) {
            TextButton(onClick = onGoMarket) { Text(stringResource(R.string.fragment_my_listings), color = DarkText) }
        }
        TabRow(selectedTabIndex = tab) {
            listOf(R.string.fragment_tab_warehouse, R.string.fragment_tab_compose, R.string.fragment_tab_upgrade).forEachIndexed { i, title ->
                Tab(selected = tab == i, onClick = {
                    tab = i
                    onTabSelected(i)
                }, text = { Text(stringResource(title)) })
            }
        }
        // 融合或晋升后三个列表的持有数都变了
        val reload = {
            viewModel.fetchData()
            composeViewModel.fetchData()
            upgradeViewModel.fetchData()
        }
        when (tab) {
            0 -> WarehouseTab(viewModel)
            1 -> ComposeTab(composeViewModel, reload)
            else -> UpgradeTab(upgradeViewModel, reload)
        }
    }
}

@Composable
private fun WarehouseTab(viewModel: FragmentWarehouseViewModel) {
    val context = LocalContext.current
    val fragments by viewModel.fragments.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(false)
    val selectedIds by viewModel.selectedIds.observeAsState(emptySet())
    val selectMode by viewModel.isSelectMode.observeAsState(false)
    val query by viewModel.searchQuery.observeAsState("")
    val selling by viewModel.selling.observeAsState(false)
    val sellResult by viewModel.sellResult.observeAsState()
    val sellError by viewModel.sellError.observeAsState()
    var showSell by remember { mutableStateOf(false) }

    LaunchedEffect(sellResult) {
        sellResult?.let {
            Toast.makeText(context, context.getString(R.string.fragment_listed, it.count), Toast.LENGTH_SHORT).show()
            showSell = false
            viewModel.clearSellResult()
            viewModel.toggleSelectMode()
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.setSearchQuery(it) },
                label = { Text(stringResource(R.string.fragment_search)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { viewModel.toggleSelectMode() }) {
                    Text(stringResource(if (selectMode) R.string.fragment_select_done else R.string.fragment_select), color = DarkText)
                }
                if (selectMode) {
                    TextButton(onClick = { viewModel.selectAll() }) {
                        Text(stringResource(if (viewModel.isAllSelected()) R.string.fragment_deselect_all else R.string.fragment_select_all), color = DarkText)
                    }
                    Button(enabled = selectedIds.isNotEmpty(), onClick = { showSell = true }) {
                        Text(stringResource(R.string.fragment_sell_count, viewModel.getSelectedFragments().size))
                    }
                }
            }
            if (loading) CircularProgressIndicator(Modifier.padding(16.dp))
            else if (fragments.isEmpty()) Text(stringResource(R.string.fragment_warehouse_empty), color = Color.Gray, modifier = Modifier.padding(16.dp))
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(fragments, key = { it.userFragmentId }) { f ->
                    Row(
                        Modifier.fillMaxWidth()
                            .background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp))
                            .clickable(enabled = selectMode) { viewModel.toggleSelect(f.userFragmentId) }
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (selectMode) {
                            Checkbox(checked = f.userFragmentId in selectedIds, onCheckedChange = { viewModel.toggleSelect(f.userFragmentId) })
                        }
                        Column(Modifier.weight(1f)) {
                            Text(f.name, fontWeight = FontWeight.Bold, color = DarkText)
                            Text(stringResource(R.string.fragment_rarity, f.rarity), color = Color.Gray, fontSize = 12.sp)
                            Text(f.description, color = Color.Gray, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
        if (showSell) {
            var price by remember { mutableStateOf("") }
            var pin by remember { mutableStateOf("") }
            BoxOverlay({ showSell = false }) {
                Text(stringResource(R.string.fragment_sell_title, selectedIds.size), fontWeight = FontWeight.Bold, color = DarkText)
                OutlinedTextField(
                    value = price,
                    onValueChange = { price = it },
                    label = { Text(stringResource(R.string.fragment_sell_price)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                BoxPinField(pin) { pin = it }
                sellError?.let { Text(it, color = Color.Red) }
                if (selling) CircularProgressIndicator()
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { showSell = false }, content = outlinedCancelLabel)
                    Button(
                        enabled = !selling && price.toDoubleOrNull() != null && pin.isNotEmpty(),
                        onClick = { viewModel.sellFragments(viewModel.getSelectedFragments().map { it.userFragmentId }, price.toDouble(), pin) },
                    ) { Text(stringResource(R.string.fragment_sell)) }
                }
            }
        }
    }
}

@Composable
private fun ComposeTab(vm: FragmentComposeViewModel, onChanged: () -> Unit) {
    val products by vm.products.observeAsState(emptyList())
    val summary by vm.summary.observeAsState()
    val canComposeCount by vm.canComposeCount.observeAsState(0)
    val loading by vm.loading.observeAsState(false)
    val composing by vm.composing.observeAsState(false)
    val success by vm.composeSuccess.observeAsState()
    val error by vm.composeError.observeAsState()

    LaunchedEffect(success) { if (success != null) onChanged() }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                summary?.let { s ->
                    Text(stringResource(R.string.fragment_compose_summary, s.totalFragments, s.totalValueUsd, s.productTypeCount), color = DarkText)
                    Text(s.categories.joinToString(" · ") { "${it.categoryName} ${it.count}" }, color = Color.Gray, fontSize = 12.sp)
                }
                Text(stringResource(R.string.fragment_can_compose, canComposeCount), color = DarkText)
                if (loading || composing) CircularProgressIndicator()
            }
            items(products, key = { it.recipeId }) { p ->
                Column(Modifier.fillMaxWidth().background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp)).padding(12.dp)) {
                    Text(p.name, fontWeight = FontWeight.Bold, color = DarkText)
                    Text(p.desc, color = Color.Gray, fontSize = 12.sp)
                    p.items.forEach {
                        Text(stringResource(R.string.fragment_needs, it.fragmentName, it.heldCount, it.count), color = if (it.enough) DarkText else Color.Red, fontSize = 13.sp)
                    }
                    Text(stringResource(R.string.fragment_tax_pool_volume, p.taxPoolUsd, p.totalVolUsd), color = Color.Gray, fontSize = 12.sp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.fragment_max_qty, p.maxQty), color = DarkText, modifier = Modifier.weight(1f))
                        Button(enabled = !composing, onClick = { vm.compose(p) }) { Text(stringResource(R.string.fragment_compose, p.maxQty)) }
                    }
                }
            }
        }
        if (success != null || error != null) {
            BoxOverlay({ vm.clearComposeResult() }) {
                success?.let { Text(stringResource(R.string.fragment_composed, it.produced, it.resultName), fontWeight = FontWeight.Bold, color = DarkText) }
                error?.let { Text(it, color = Color.Red) }
                Button(onClick = { vm.clearComposeResult() }) { Text(stringResource(R.string.blind_box_ok)) }
            }
        }
    }
}

@Composable
private fun UpgradeTab(vm: FragmentUpgradeViewModel, onChanged: () -> Unit) {
    val recipes by vm.recipes.observeAsState(emptyList())
    val loading by vm.loading.observeAsState(false)
    val upgrading by vm.upgrading.observeAsState(false)
    val success by vm.upgradeSuccess.observeAsState()
    val error by vm.upgradeError.observeAsState()

    LaunchedEffect(success) { if (success != null) onChanged() }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (loading || upgrading) item { CircularProgressIndicator() }
            items(recipes, key = { it.id }) { r ->
                var qty by remember(r.id) { mutableIntStateOf(1) }
                Column(Modifier.fillMaxWidth().background(Color(0xFFF2F2F2), RoundedCornerShape(8.dp)).padding(12.dp)) {
                    Text(r.name, fontWeight = FontWeight.Bold, color = DarkText)
                    Text(stringResource(R.string.fragment_upgrade_row, r.fromName, r.fromCount, r.toName, r.toCount, r.toRarity), color = DarkText, fontSize = 13.sp)
                    Text(stringResource(R.string.fragment_upgrade_held, r.heldCount, r.maxQty), color = Color.Gray, fontSize = 12.sp)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OutlinedButton(onClick = { if (qty > 1) qty-- }) { Text("-", color = DarkText) }
                        Text(stringResource(R.string.blind_box_quantity, qty), color = DarkText)
                        OutlinedButton(onClick = { if (qty < r.maxQty) qty++ }) { Text("+", color = DarkText) }
                        Button(enabled = !upgrading, onClick = { vm.upgrade(r, qty) }) { Text(stringResource(R.string.fragment_upgrade, qty)) }
                    }
                }
            }
        }
        if (success != null || error != null) {
            BoxOverlay({ vm.clearResult() }) {
                success?.let { Text(stringResource(R.string.fragment_upgraded, it.consumed, it.produced, it.toName), fontWeight = FontWeight.Bold, color = DarkText) }
                error?.let { Text(it, color = Color.Red) }
                Button(onClick = { vm.clearResult() }) { Text(stringResource(R.string.blind_box_ok)) }
            }
        }
    }
}
