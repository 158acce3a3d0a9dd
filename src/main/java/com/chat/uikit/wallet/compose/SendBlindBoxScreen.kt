package com.chat.uikit.wallet.compose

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.wallet.viewmodel.SendBlindBoxViewModel

/**
 * 发送盲盒到聊天：选盒子、数量与可领取次数，确认后发送。
 */
@Composable
fun SendBlindBoxScreen(
    vm: SendBlindBoxViewModel,
    channelId: String,
    channelType: Byte,
    onBackPressed: () -> Unit,
    onSendSuccess: () -> Unit,
) {
    val boxes by vm.boxList.observeAsState(emptyList())
    val selected by vm.selectedBox.observeAsState()
    val loading by vm.loading.observeAsState(false)
    val sending by vm.sending.observeAsState(false)
    val sendSuccess by vm.sendSuccess.observeAsState(false)
    val showPop by vm.showPop.observeAsState(false)
    val errorMsg by vm.errorMsg.observeAsState()
    var count by remember { mutableStateOf("1") }
    var limit by remember { mutableStateOf("1") }

    LaunchedEffect(Unit) { vm.fetchBoxList() }
    LaunchedEffect(sendSuccess) { if (sendSuccess) onSendSuccess() }

    Box(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            BoxTopBar(stringResource(R.string.blind_box_send_title), onBackPressed)
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (loading) CircularProgressIndicator()
                boxes.forEach { box ->
                    Column(
                        Modifier.fillMaxWidth()
                            .background(if (box.id == selected?.id) Color(0xFFFFE0B2) else Color(0xFFF2F2F2), RoundedCornerShape(8.dp))
                            .clickable { vm.selectBox(box) }
                            .padding(12.dp),
                    ) {
                        Text(box.name, fontWeight = FontWeight.Bold, color = DarkText)
                        Text(stringResource(R.string.blind_box_price_usd, box.price), color = Color.Gray, fontSize = 12.sp)
                    }
                }
                OutlinedTextField(
                    value = count, onValueChange = { count = it }, singleLine = true,
                    label = { Text(stringResource(R.string.blind_box_send_count)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = limit, onValueChange = { limit = it }, singleLine = true,
                    label = { Text(stringResource(R.string.blind_box_claim_limit)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                errorMsg?.let { Text(it, color = Color.Red) }
            }
            Button(
                enabled = selected != null && !sending && (count.toIntOrNull() ?: 0) > 0 && (limit.toIntOrNull() ?: 0) > 0,
                onClick = { vm.showPop() },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { Text(stringResource(R.string.blind_box_send)) }
        }
        val box = selected
        if (showPop && box != null) {
            BoxOverlay({ vm.dismissPop() }) {
                Text(stringResource(R.string.blind_box_send_confirm, count.toInt(), box.name, limit.toInt()), color = DarkText)
                if (sending) CircularProgressIndicator()
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { vm.dismissPop() }, content = outlinedCancelLabel)
                    Button(enabled = !sending, onClick = {
                        vm.dismissPop()
                        vm.sendBlindBox(channelId, count.toInt(), limit.toInt(), box.name, channelType)
                    }) { Text(stringResource(R.string.blind_box_confirm)) }
                }
            }
        }
    }
}
