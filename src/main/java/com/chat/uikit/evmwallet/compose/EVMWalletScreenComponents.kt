package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.model.EVMToken

private const val HIDDEN = "****"

@Composable
fun WalletScreenHeader(colors: EVMColors, onBack: () -> Unit, onOpenWalletManagement: () -> Unit) {
    EVMTopBar(stringResource(R.string.evm_home_title), colors, onBack) {
        IconButton(onClick = onOpenWalletManagement, modifier = Modifier.align(Alignment.CenterEnd)) {
            Icon(
                painter = painterResource(R.mipmap.icon_evmwallet_manage_top),
                contentDescription = stringResource(R.string.evm_manage_title),
                tint = colors.textPrimary,
                modifier = Modifier.size(22.dp),
            )
        }
    }
}

@Composable
fun WalletSelectorBar(
    wallet: EVMWalletEntry?,
    walletName: String,
    networkKey: String,
    networkName: String,
    colors: EVMColors,
    onTapWallet: () -> Unit,
    onTapNetwork: () -> Unit,
    onCopyAddress: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cardBackground)
                .clickable(onClick = onTapWallet)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EVMWalletIcon(isMain = false, colors = colors, size = 28)
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(walletName, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                Text(wallet?.shortAddress() ?: "", color = colors.textSecondary, fontSize = 12.sp)
            }
            Icon(
                painter = painterResource(R.mipmap.ic_copy),
                contentDescription = stringResource(R.string.evm_copy),
                tint = colors.textSecondary,
                modifier = Modifier.size(16.dp).clickable(onClick = onCopyAddress),
            )
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cardBackground)
                .clickable(onClick = onTapNetwork)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EVMChainIcon(chainKey = networkKey, size = 28, colors = colors)
            Spacer(Modifier.width(8.dp))
            Text(networkName, color = colors.textPrimary, fontSize = 14.sp, maxLines = 1, modifier = Modifier.weight(1f))
            Icon(
                painter = painterResource(R.mipmap.ic_chevron_down),
                contentDescription = null,
                tint = colors.textSecondary,
                modifier = Modifier.size(12.dp),
            )
        }
    }
}

@Composable
fun WalletBalanceCard(
    totalUsd: Double,
    balanceHidden: Boolean,
    colors: EVMColors,
    onToggleVisibility: () -> Unit,
    onSend: () -> Unit,
    onReceive: () -> Unit,
    onGoHistory: () -> Unit,
) {
    EVMCard(colors = colors) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = if (balanceHidden) HIDDEN else "$${"%.2f".format(totalUsd)}",
                color = colors.textPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable(onClick = onToggleVisibility),
            )
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                BalanceAction(R.mipmap.ic_send_arrow, stringResource(R.string.evm_send_title), colors, onSend)
                BalanceAction(R.mipmap.ic_receive_arrow, stringResource(R.string.evm_receive_title), colors, onReceive)
                BalanceAction(R.mipmap.ic_key, stringResource(R.string.evm_home_history), colors, onGoHistory)
            }
        }
    }
}

@Composable
private fun BalanceAction(icon: Int, label: String, colors: EVMColors, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(painter = painterResource(icon), contentDescription = null, tint = colors.textAccent, modifier = Modifier.size(24.dp))
        Spacer(Modifier.height(4.dp))
        Text(label, color = colors.textPrimary, fontSize = 13.sp)
    }
}

@Composable
fun WalletMyAssetsSection(
    isLoading: Boolean,
    tokens: List<EVMToken>,
    balanceHidden: Boolean,
    errorMsg: String?,
    colors: EVMColors,
    onAddToken: () -> Unit,
    onTokenClick: (EVMToken) -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.evm_home_assets),
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onAddToken) {
                Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.evm_add_token_title), tint = colors.textAccent)
            }
        }
        Spacer(Modifier.height(8.dp))
        when {
            isLoading -> Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.textAccent)
            }
            tokens.isEmpty() && errorMsg != null -> Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(errorMsg, color = colors.textRed, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.evm_home_retry),
                    color = colors.textAccent,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable(onClick = onRetry).padding(8.dp),
                )
            }
            else -> EVMCard(colors = colors) {
                tokens.forEachIndexed { index, token ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onTokenClick(token) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        EVMTokenIcon(token = token, size = 36, colors = colors)
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(token.symbol, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                            Text(token.name, color = colors.textSecondary, fontSize = 12.sp, maxLines = 1)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                if (balanceHidden) HIDDEN else token.balanceDisplay(),
                                color = colors.textPrimary,
                                fontSize = 15.sp,
                            )
                            Text(
                                if (balanceHidden) HIDDEN else "$${"%.2f".format(token.valueUsd)}",
                                color = colors.textSecondary,
                                fontSize = 12.sp,
                            )
                        }
                    }
                    if (index < tokens.lastIndex) EVMDivider(colors)
                }
            }
        }
    }
}
