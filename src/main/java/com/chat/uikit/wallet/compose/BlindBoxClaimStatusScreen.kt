package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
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
import com.chat.uikit.wallet.viewmodel.BlindBoxClaimStatusViewModel

/**
 * 盲盒领取状态：赠送概况与领取记录。
 */
@Composable
fun BlindBoxClaimStatusScreen(
    sendId: String,
    currentUid: String,
    viewModel: BlindBoxClaimStatusViewModel,
    onBack: () -> Unit,
) {
    val status by viewModel.claimStatus.observeAsState()
    val loading by viewModel.loading.observeAsState(true)
    val errorMsg by viewModel.errorMsg.observeAsState()

    LaunchedEffect(sendId) { viewModel.fetchClaimStatus(sendId) }

    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        BoxTopBar(stringResource(R.string.blind_box_claim_status_title), onBack)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            if (loading) item { CircularProgressIndicator() }
            errorMsg?.let { item { Text(it, color = Color.Red) } }
            status?.let { s ->
                item {
                    Column {
                        Text(s.boxName, fontWeight = FontWeight.Bold, fontSize = 18.sp, color = DarkText)
                        Text(
                            stringResource(
                                when (s.status) {
                                    0 -> R.string.blind_box_status_open
                                    1 -> R.string.blind_box_status_finished
                                    else -> R.string.blind_box_status_expired
                                }
                            ),
                            color = DarkText,
                        )
                        Text(stringResource(R.string.blind_box_claim_counts, s.totalCount, s.claimCount, s.remainCount), color = DarkText)
                        Text(stringResource(R.string.blind_box_sender, s.senderName.ifEmpty { s.senderUid }), color = Color.Gray)
                        Text(stringResource(R.string.blind_box_expire_at, s.expireAt), color = Color.Gray)
                        if (s.claimed) {
                            Text(stringResource(R.string.blind_box_you_claimed_at, s.claimedAt), color = DarkText)
                        } else if (!s.canClaim && s.senderUid != currentUid && s.cannotReason.isNotEmpty()) {
                            Text(s.cannotReason, color = Color.Gray)
                        }
                    }
                }
                item(content = spacerItem)
                item(content = recordHeaderItem)
                items(s.claimDetails) { d ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                        val name = d.claimedName.ifEmpty { d.claimedUid }
                        Text(
                            if (d.claimedUid == currentUid) stringResource(R.string.blind_box_me, name) else name,
                            color = DarkText, modifier = Modifier.weight(2f),
                        )
                        Text(d.claimCount.toString(), color = DarkText, modifier = Modifier.weight(1f))
                        Text(d.claimedAt, color = Color.Gray, fontSize = 12.sp, modifier = Modifier.weight(2f))
                    }
                    HorizontalDivider(color = Color(0xFFE8E8E8))
                }
            }
        }
    }
}

/** 领取记录表头 */
@Composable
fun RecordHeader() {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(stringResource(R.string.blind_box_claimer), fontWeight = FontWeight.Bold, color = DarkText, modifier = Modifier.weight(2f))
        Text(stringResource(R.string.blind_box_claim_boxes), fontWeight = FontWeight.Bold, color = DarkText, modifier = Modifier.weight(1f))
        Text(stringResource(R.string.blind_box_claim_time), fontWeight = FontWeight.Bold, color = DarkText, modifier = Modifier.weight(2f))
    }
}
