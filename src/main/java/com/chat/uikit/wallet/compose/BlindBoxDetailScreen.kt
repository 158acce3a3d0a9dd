package com.chat.uikit.wallet.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.wallet.viewmodel.BlindBoxDetailViewModel

/**
 * 盲盒详情与购买：数量与代币 → 下单 → 安全验证 → PIN → 支付；取消订单。
 */
@Composable
fun BlindBoxDetailScreen(
    boxId: Int,
    viewModel: BlindBoxDetailViewModel,
    onBack: () -> Unit,
    onRecharge: () -> Unit,
) {
    val context = LocalContext.current
    val detail by viewModel.detail.observeAsState()
    val loading by viewModel.loading.observeAsState(false)
    val tokens by viewModel.tokenList.observeAsState(emptyList())
    val selectedToken by viewModel.selectedToken.observeAsState()
    val buyInfo by viewModel.buyInfo.observeAsState()
    val order by viewModel.orderResult.observeAsState()
    val orderSubmitting by viewModel.orderSubmitting.observeAsState(false)
    val orderError by viewModel.orderError.observeAsState()
    val showSecurity by viewModel.showSecurityDialog.observeAsState(false)
    val showPin by viewModel.showPinDialog.observeAsState(false)
    val showPurchase by viewModel.showPurchaseDialog.observeAsState(false)
    val showTokenSelector by viewModel.showTokenSelector.observeAsState(false)
    val showOrderResult by viewModel.showOrderResult.observeAsState(false)
    val paymentSuccess by viewModel.paymentSuccess.observeAsState(false)
    val paying by viewModel.paying.observeAsState(false)
    val paySuccess by viewModel.paySuccess.observeAsState(false)
    val payError by viewModel.payError.observeAsState()
    val orderCancelled by viewModel.orderCancelled.observeAsState(false)

    LaunchedEffect(boxId) {
        viewModel.fetchDetail(boxId)
        viewModel.fetchTokens()
    }
    // 下单成功：关闭购买弹窗，显示订单
    LaunchedEffect(order) {
        if (order != null) {
            viewModel.dismissPurchaseDialogF()
            viewModel.showOrderResultF()
        }
    }
    LaunchedEffect(paySuccess) {
        if (paySuccess) {
            viewModel.clearPayResult()
            viewModel.dismissOrderResultF()
            viewModel.clearOrderResult()
            viewModel.setPaymentStatus(true)
            viewModel.fetchDetail(boxId)
        }
    }
    LaunchedEffect(orderCancelled) {
        if (orderCancelled) {
            Toast.makeText(context, context.getString(R.string.blind_box_order_cancelled), Toast.LENGTH_SHORT).show()
            viewModel.dismissOrderResultF()
            viewModel.clearCancelledState()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            BoxTopBar(detail?.name ?: stringResource(R.string.blind_box_detail_title), onBack)
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (loading) CircularProgressIndicator()
                detail?.let { d ->
                    Text(d.description, color = Color.Gray)
                    Text(stringResource(R.string.blind_box_price_usd, d.price), fontWeight = FontWeight.Bold, color = DarkText)
                    Text(stringResource(R.string.blind_box_sold_of, d.sold, d.total), color = DarkText)
                    Text(stringResource(R.string.blind_box_value_range, d.minValue, d.maxValue), color = DarkText)
                    Text(stringResource(R.string.blind_box_rare_chance, d.probability * 100), color = DarkText)
                    Text(stringResource(R.string.blind_box_rewards), fontWeight = FontWeight.Bold, color = DarkText)
                    d.rewards.forEach {
                        Text(stringResource(R.string.blind_box_reward_row, it.name, it.rarity, it.probability * 100), color = DarkText)
                    }
                    Text(stringResource(R.string.blind_box_fragments), fontWeight = FontWeight.Bold, color = DarkText)
                    d.fragments.forEach {
                        Text("${it.name} · ${it.rarity} · ${it.description}", color = DarkText, fontSize = 13.sp)
                    }
                }
            }
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = onRecharge) { Text(stringResource(R.string.blind_box_recharge), color = DarkText) }
                Button(onClick = {
                    viewModel.fetchBuyInfo(boxId)
                    viewModel.showPurchaseDialogF()
                }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.blind_box_buy)) }
            }
        }

        val info = buyInfo
        if (showPurchase && info != null) {
            var quantity by remember(info) { mutableIntStateOf(info.minQuantity) }
            val close = {
                viewModel.dismissPurchaseDialogF()
                viewModel.clearBuyInfo()
                viewModel.clearOrderResult()
            }
            BoxOverlay(close) {
                Text(info.name, fontWeight = FontWeight.Bold, color = DarkText)
                Text(stringResource(R.string.blind_box_quantity_range, info.minQuantity, info.maxQuantity), color = Color.Gray)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { if (quantity > info.minQuantity) quantity-- }) { Text("-", color = DarkText) }
                    Text(stringResource(R.string.blind_box_quantity, quantity), color = DarkText)
                    OutlinedButton(onClick = { if (quantity < info.maxQuantity) quantity++ }) { Text("+", color = DarkText) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    info.quickOptions.filter { it in info.minQuantity..info.maxQuantity }.forEach { n ->
                        FilterChip(selected = quantity == n, onClick = { quantity = n }, label = { Text("×$n") })
                    }
                }
                Text(
                    stringResource(R.string.blind_box_pay_with, selectedToken?.symbol ?: "-"),
                    color = DarkText,
                    modifier = Modifier.clickable { viewModel.showTokenSelectorF() },
                )
                info.recommendToken?.let {
                    Text(stringResource(R.string.blind_box_recommend_token, it.symbol, it.price, it.feeUsd), color = Color.Gray, fontSize = 12.sp)
                }
                Text(stringResource(R.string.blind_box_price_usd, info.price * quantity), color = DarkText)
                orderError?.let { Text(it, color = Color.Red) }
                if (orderSubmitting) CircularProgressIndicator()
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = close, content = outlinedCancelLabel)
                    Button(
                        enabled = !orderSubmitting && selectedToken != null,
                        onClick = { viewModel.submitOrder(boxId, quantity, selectedToken!!.symbol) },
                    ) { Text(stringResource(R.string.blind_box_submit_order)) }
                }
            }
        }
        if (showTokenSelector) {
            BoxOverlay({ viewModel.dismissTokenSelectorF() }) {
                Text(stringResource(R.string.blind_box_choose_token), fontWeight = FontWeight.Bold, color = DarkText)
                tokens.forEach { t ->
                    Text(
                        "${t.symbol} · ${t.name} (${t.network})",
                        color = if (t.symbol == selectedToken?.symbol) Color(0xFF1A73E8) else DarkText,
                        modifier = Modifier.fillMaxWidth().clickable {
                            viewModel.selectToken(t)
                            viewModel.dismissTokenSelectorF()
                        }.padding(vertical = 8.dp),
                    )
                }
            }
        }
        val o = order
        if (showOrderResult && o != null && !showSecurity && !showPin) {
            BoxOverlay({ viewModel.cancelOrder() }) {
                Text(stringResource(R.string.blind_box_order_title, o.orderId), fontWeight = FontWeight.Bold, color = DarkText)
                Text(stringResource(R.string.blind_box_order_total, o.totalUsd, o.feeUsd, o.payableUsd), color = DarkText)
                Text(stringResource(R.string.blind_box_order_payable, o.payableAmount, o.tokenSymbol), fontWeight = FontWeight.Bold, color = DarkText)
                Text(stringResource(R.string.blind_box_order_status, o.status), color = Color.Gray)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { viewModel.cancelOrder() }) { Text(stringResource(R.string.blind_box_cancel_order), color = DarkText) }
                    Button(onClick = { viewModel.showSecurityVerification() }) { Text(stringResource(R.string.blind_box_pay)) }
                }
            }
        }
        if (showSecurity) {
            BoxOverlay({ viewModel.dismissSecurityDialog() }) {
                Text(stringResource(R.string.blind_box_security_title), fontWeight = FontWeight.Bold, color = DarkText)
                Text(stringResource(R.string.blind_box_security_desc), color = DarkText)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { viewModel.cancelOrder() }, content = outlinedCancelLabel)
                    Button(onClick = { viewModel.showPinInput() }, content = verifyButtonLabel)
                }
            }
        }
        if (showPin) {
            var pin by remember { mutableStateOf("") }
            BoxOverlay({ viewModel.dismissPinDialog() }) {
                Text(stringResource(R.string.blind_box_enter_pin), fontWeight = FontWeight.Bold, color = DarkText)
                BoxPinField(pin) { pin = it }
                payError?.takeIf { it.isNotEmpty() }?.let { Text(it, color = Color.Red) }
                if (paying) CircularProgressIndicator()
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { viewModel.cancelOrder() }, content = outlinedCancelLabel_buttons)
                    Button(enabled = !paying && pin.isNotEmpty(), onClick = { viewModel.payOrder(pin) }) {
                        Text(stringResource(R.string.blind_box_pay))
                    }
                }
            }
        }
        if (paymentSuccess) {
            BoxOverlay({ viewModel.setPaymentStatus(false) }) {
                Text(stringResource(R.string.blind_box_paid), fontWeight = FontWeight.Bold, color = DarkText)
                Button(onClick = { viewModel.setPaymentStatus(false) }) { Text(stringResource(R.string.blind_box_ok)) }
            }
        }
    }
}
