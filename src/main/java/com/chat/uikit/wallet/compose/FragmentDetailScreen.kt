package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.wallet.viewmodel.FragmentDetailViewModel

/**
 * 碎片详情：行情与持有，安全验证 → PIN → 购买该挂单，结果弹窗。
 */
@Composable
fun FragmentDetailScreen(
    vm: FragmentDetailViewModel,
    fragmentId: Long,
    initialMarketId: Long,
    onBackClick: () -> Unit,
    onVerifyClick: () -> Unit,
    onWarehouseClick: () -> Unit,
) {
    val detail by vm.detail.observeAsState()
    val loading by vm.loading.observeAsState(false)
    val showSecurity by vm.showSecurityDialog.observeAsState(false)
    val showPin by vm.showPinDialog.observeAsState(false)
    val showResult by vm.showResultDialog.observeAsState(false)
    val buying by vm.buying.observeAsState(false)
    val paying by vm.paying.observeAsState(false)
    val errorCode by vm.errorCode.observeAsState(0)
    val buyResult by vm.buyResult.observeAsState()
    val buyError by vm.buyError.observeAsState()
    val payError by vm.payError.observeAsState()

    LaunchedEffect(fragmentId) { vm.fetchDetail(fragmentId) }
    LaunchedEffect(buyResult) {
        if (buyResult != null) {
            vm.showResultDialogF()
            vm.fetchDetail(fragmentId)
        }
    }
    LaunchedEffect(buyError) { if (buyError != null) vm.showResultDialogF() }

    Box(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            BoxTopBar(detail?.name ?: stringResource(R.string.fragment_detail_title), onBackClick)
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(horizontal = 16.dp)) {
                if (loading || buying || paying) item { CircularProgressIndicator() }
                detail?.let { d ->
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(stringResource(R.string.fragment_rarity, d.rarity), color = DarkText)
                            Text(d.description, color = Color.Gray)
                            Text(stringResource(R.string.fragment_current_price, d.currentPrice), fontWeight = FontWeight.Bold, color = DarkText)
                        }
                    }
                    item(content = ComposableSingletonsFragmentDetailScreen.smallGapItem)
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(stringResource(R.string.fragment_tax_pool, d.taxPoolUsd, d.taxRate * 100), color = DarkText)
                            Text(stringResource(R.string.fragment_trades, d.tradeCount, d.totalVolUsd), color = DarkText)
                            Text(stringResource(R.string.fragment_held, d.heldCount, d.totalPieces), color = DarkText)
                            Text("${d.rwaNo} · ${d.fragmentNo}", color = Color.Gray, fontSize = 12.sp)
                        }
                    }
                    item(content = ComposableSingletonsFragmentDetailScreen.gapItem)
                }
            }
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = onWarehouseClick, content = ComposableSingletonsFragmentDetailScreen.warehouseButtonLabel)
                Button(
                    onClick = onVerifyClick,
                    enabled = initialMarketId > 0 && detail != null && !buying && detail?.isTradable == 1,
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsFragmentDetailScreen.buyFragmentButtonLabel,
                )
            }
        }

        if (showSecurity) {
            BoxOverlay({ vm.hideSecurityDialog() }) {
                Text(stringResource(R.string.blind_box_security_title), fontWeight = FontWeight.Bold, color = DarkText)
                Text(stringResource(R.string.fragment_security_desc), color = DarkText)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { vm.hideSecurityDialog() }, content = ComposableSingletonsFragmentDetailScreen.securityCancelLabel)
                    Button(onClick = {
                        vm.hideSecurityDialog()
                        vm.showPinInput()
                    }, content = ComposableSingletonsFragmentDetailScreen.verifyButtonLabel)
                }
            }
        }
        if (showPin) {
            var pin by remember { mutableStateOf("") }
            BoxOverlay({ vm.hidePinInput() }) {
                Text(stringResource(R.string.blind_box_enter_pin), fontWeight = FontWeight.Bold, color = DarkText)
                BoxPinField(pin) { pin = it }
                payError?.let { Text(it, color = Color.Red) }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { vm.hidePinInput() }, content = ComposableSingletonsFragmentDetailScreen.pinCancelLabel)
                    Button(enabled = pin.isNotEmpty(), onClick = { vm.buyFragment(initialMarketId, pin) }) {
                        Text(stringResource(R.string.blind_box_pay))
                    }
                }
            }
        }
        if (showResult) {
            BoxOverlay({ vm.hideResultDialog() }) {
                val error = buyError
                val result = buyResult
                if (error != null) {
                    Text(stringResource(R.string.fragment_buy_failed), fontWeight = FontWeight.Bold, color = DarkText)
                    Text(if (errorCode != 0) "$error ($errorCode)" else error, color = Color.Red)
                } else if (result != null) {
                    Text(stringResource(R.string.fragment_buy_done), fontWeight = FontWeight.Bold, color = DarkText)
                    Text(stringResource(R.string.blind_box_order_title, result.orderId), color = DarkText)
                    Text(stringResource(R.string.blind_box_order_payable, result.payableAmount, result.tokenSymbol), color = DarkText)
                    Text(stringResource(R.string.blind_box_order_status, result.status), color = Color.Gray)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { vm.hideResultDialog() }) { Text(stringResource(R.string.blind_box_ok), color = DarkText) }
                    if (error == null) {
                        Button(onClick = {
                            vm.hideResultDialog()
                            onWarehouseClick()
                        }, content = ComposableSingletonsFragmentDetailScreen.warehouseButtonLabel)
                    }
                }
            }
        }
    }
}
