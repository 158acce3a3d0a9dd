package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.wallet.viewmodel.InvitationViewModel

/**
 * Invitation activity: the user's points (total, invite and activity with their progress) and the
 * referrer key entry that claims the invite reward.
 */
@Composable
fun InvitationScreen(
    viewModel: InvitationViewModel,
    onClose: () -> Unit,
    onClaimReward: (String) -> Unit,
) {
    val points by viewModel.pointsActivity.observeAsState(null)
    val loading by viewModel.loading.observeAsState(false)
    val inviteCode by viewModel.inviteCode.observeAsState("")
    val error by viewModel.error.observeAsState(null)
    var referrerKey by rememberSaveable { mutableStateOf("") }

    LaunchedEffect(Unit) { viewModel.fetchPointsActivity() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        WalletTopBar(stringResource(R.string.invitation_title), DarkText, onClose, Icons.Filled.Close, stringResource(R.string.invitation_close))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF8F8F8), RoundedCornerShape(12.dp))
                    .padding(16.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.invitation_total_points), color = LightGray, fontSize = 14.sp)
                    if (loading) {
                        Spacer(Modifier.size(8.dp))
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    }
                }
                Text(
                    (points?.totalPoints ?: 0).toString(),
                    color = DarkText,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(16.dp))
                PointsProgress(stringResource(R.string.invitation_invite_points), points?.invitePoints ?: 0, points?.invitePercent ?: 0f)
                Spacer(Modifier.height(12.dp))
                PointsProgress(stringResource(R.string.invitation_activity_points), points?.activityPoints ?: 0, points?.activityPercent ?: 0f)
            }
            if (inviteCode.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.invitation_my_code, inviteCode), color = DarkText, fontSize = 14.sp)
            }
            Spacer(Modifier.height(24.dp))
            OutlinedTextField(
                value = referrerKey,
                onValueChange = { referrerKey = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.invitation_referrer_key)) },
                singleLine = true,
            )
            error?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = Color(0xFFFF5252), fontSize = 13.sp)
            }
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { onClaimReward(referrerKey.trim()) },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                Text(stringResource(R.string.invitation_claim), fontSize = 16.sp)
            }
        }
    }
}

@Composable
private fun PointsProgress(title: String, value: Int, percent: Float) {
    Row(Modifier.fillMaxWidth()) {
        Text(title, modifier = Modifier.weight(1f), color = DarkText, fontSize = 14.sp)
        Text("$value · ${"%.0f".format(percent)}%", color = LightGray, fontSize = 14.sp)
    }
    Spacer(Modifier.height(6.dp))
    LinearProgressIndicator(
        progress = { (percent / 100f).coerceIn(0f, 1f) },
        modifier = Modifier.fillMaxWidth(),
    )
}
