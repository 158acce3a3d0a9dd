package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.model.EVMFeeOption
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.viewmodel.EVMSendViewModel

object EVMSendScannedAddressUtils {
    /** "ethereum:0xabc@1?value=…" and similar payment links give the bare address. */
    fun normalizeSendRecipientInput(raw: String): String =
        raw.trim().substringAfter(":").substringBefore("@").substringBefore("/").substringBefore("?").trim()
}

@Composable
fun SendTokenSelectSheet(
    tokens: List<EVMToken>,
    selectedToken: EVMToken?,
    colors: EVMColors,
    onSelect: (EVMToken) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colors.sheetBackground,
        dragHandle = `ComposableSingletons$EVMSendScreenComponentsKt`.tokenSheetDragHandle,
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            tokens.forEach { token ->
                val isSelected = token.symbol == selectedToken?.symbol && token.contractAddress == selectedToken.contractAddress
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) colors.selectedItemBackground else colors.sheetBackground)
                        .clickable(onClick = SendTokenSelectSheetItemAction(onSelect, token, onDismiss))
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    EVMTokenIcon(token = token, size = 32, colors = colors)
                    Spacer(Modifier.width(12.dp))
                    Text(token.symbol, color = colors.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Text(token.balanceDisplay(), color = colors.textSecondary, fontSize = 14.sp)
                }
            }
        }
    }
}

@Composable
fun SendFeeSelectSheet(
    tiers: List<EVMFeeOption>,
    selectedIndex: Int,
    colors: EVMColors,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = colors.sheetBackground,
        dragHandle = `ComposableSingletons$EVMSendScreenComponentsKt`.feeSheetDragHandle,
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            tiers.forEachIndexed { index, tier ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (index == selectedIndex) colors.selectedItemBackground else colors.sheetBackground)
                        .clickable { onSelect(index); onDismiss() }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(tier.titleEn, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        Text(tier.gweiLabel, color = colors.textSecondary, fontSize = 12.sp)
                    }
                    Text("${tier.feeStr} ${tier.fiatStr}", color = colors.textSecondary, fontSize = 13.sp)
                }
            }
        }
    }
}

@Composable
fun SendAddressField(
    address: String,
    colors: EVMColors,
    onScanClick: () -> Unit,
    onAddressChanged: (String) -> Unit,
) {
    Text(stringResource(R.string.evm_send_address_label), color = colors.textSecondary, fontSize = 13.sp)
    Spacer(Modifier.height(6.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.inputBackground)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value = address,
            onValueChange = onAddressChanged,
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 14.sp),
            cursorBrush = SolidColor(colors.textAccent),
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        Icon(
            painter = painterResource(R.mipmap.ic_scan_qr),
            contentDescription = stringResource(R.string.evm_send_scan),
            tint = colors.textSecondary,
            modifier = Modifier.size(20.dp).clickable(onClick = onScanClick),
        )
    }
}

@Composable
fun SendAmountSection(
    state: EVMSendViewModel.UiState,
    currencySymbol: String,
    colors: EVMColors,
    onAmountChanged: (String) -> Unit,
    onMaxClick: () -> Unit,
    onSelectTokenClick: () -> Unit,
) {
    val token = state.selectedToken
    Text(stringResource(R.string.evm_send_amount_label), color = colors.textSecondary, fontSize = 13.sp)
    Spacer(Modifier.height(6.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.inputBackground)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value = state.amount,
            onValueChange = onAmountChanged,
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 16.sp),
            cursorBrush = SolidColor(colors.textAccent),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        Text(
            stringResource(R.string.evm_send_max),
            color = colors.textAccent,
            fontSize = 14.sp,
            modifier = Modifier.clickable(onClick = onMaxClick).padding(horizontal = 8.dp),
        )
        Text(
            token?.symbol ?: currencySymbol,
            color = colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable(onClick = onSelectTokenClick),
        )
    }
    Spacer(Modifier.height(4.dp))
    Text("${token?.balanceDisplay() ?: "0"} ${token?.symbol ?: currencySymbol}", color = colors.textSecondary, fontSize = 12.sp)
}

@Composable
fun SendFeeSection(
    state: EVMSendViewModel.UiState,
    colors: EVMColors,
    onSelectFeeClick: () -> Unit,
) {
    val fee = state.feeOptions.getOrNull(state.selectedFeeIndex)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground)
            .clickable(onClick = onSelectFeeClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.evm_send_fee_label), color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(
            if (fee == null) (if (state.isFeeLoading) stringResource(R.string.evm_tx_detail_gas_loading) else "-")
            else "${fee.titleEn} · ${fee.feeStr}",
            color = colors.textPrimary,
            fontSize = 14.sp,
        )
    }
}
