/*
 * Shows one stored EVM wallet, picked by index, and lets the user rename it, open key export or
 * delete it. The wallet is read once from EVMWalletStore into local Compose state and read again
 * after a rename. The network label is derived from that wallet on each recomposition. Deletion
 * runs in a fixed order: the delete row opens a confirmation dialog, its confirm button starts the
 * sensitive-auth step, and only the overlay's success callback removes the key and the wallet
 * entry and then navigates. Each dialog is driven by boolean or nullable state flags held in this
 * composable.
 */
package com.chat.uikit.evmwallet.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.chat.base.evmwallet.crypto.EVMKeyHelper
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel

/**
 * EVM 钱包详情页
 * 钱包信息卡 → 钱包设置（重命名 / 导出 / 删除）
 */
@Composable
fun EVMWalletDetailScreen(
    navController: NavController,
    navVm: EVMNavViewModel,
    walletIndex: Int = EVMWalletStore.activeIndex,
    isDark: Boolean = false
) {
    // Everything below reads its colors from LocalEVMColors, so it must stay inside this theme
    // wrapper for isDark to take effect.
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        // This is a snapshot, not a live view of the store. It is null when walletIndex is out of
        // range, for example index 3 with two wallets, which hides the info card. It changes only
        // when reassigned, as the rename confirm does.
        var wallet by remember { mutableStateOf(EVMWalletStore.wallets.getOrNull(walletIndex)) }
        // Recomputed on every recomposition from the wallet's selectedNetwork. It stays null when
        // there is no wallet or no matching network config, and then the network prefix before the
        // address is left out.
        val network = wallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        var showRenameDialog by remember { mutableStateOf(false) }
        var showDeleteDialog by remember { mutableStateOf(false) }
        // Seeded once from the wallet name. The rename row resets it again before opening the
        // dialog, so text typed into a cancelled dialog is not carried over.
        var newName by remember { mutableStateOf(wallet?.name ?: "") }

        // 二次验证后再删除
        var authStep by remember { mutableStateOf<EvmAuthStep?>(null) }
        // Error text shown by the overlay's password step. It is cleared on dismiss and each time
        // delete is confirmed, so an earlier failure does not show on a new attempt.
        var passwordError by remember { mutableStateOf<String?>(null) }
        // Null when the hosting context is not a FragmentActivity; it is passed to the overlay as
        // it is.
        val activity = context as? FragmentActivity

        // ── 二次验证（生物识别 / 密码） ──────────────────
        EvmAuthOverlay(
            step = authStep,
            colors = colors,
            biometricTitle = stringResource(R.string.evm_biometric_reason_delete),
            passwordError = passwordError,
            activity = activity,
            onDismiss = { authStep = null; passwordError = null },
            onAuthSuccess = {
                val wasActive = walletIndex == EVMWalletStore.activeIndex
                wallet?.let {
                    // Runs only when the snapshot is non-null. The stored key is removed by the
                    // wallet's keychainKey, then the list entry at walletIndex. wasActive was
                    // captured just above, so it reflects the active index from before this
                    // removal.
                    EVMKeyHelper.deleteKey(context, it.keychainKey)
                    EVMWalletStore.removeWallet(context, walletIndex)
                }
                showDeleteDialog = false
                // 删除的是当前激活钱包且仍有其他钱包：通知首页刷新
                if (wasActive && EVMWalletStore.wallets.isNotEmpty()) {
                    // Sent only when the removed wallet was the active one and at least one wallet
                    // remains. Deleting a non-active wallet, or the last one, sends no refresh.
                    navVm.requestHomeRefresh()
                }
                navController.popBackStack()
                if (EVMWalletStore.wallets.isEmpty()) {
                    // Runs after popBackStack. With no wallets left, the setup route replaces
                    // everything up to and including evm_wallet, so back navigation cannot return
                    // to the wallet screens.
                    navController.navigate("evm_setup") { popUpTo("evm_wallet") { inclusive = true } }
                }
            },
            onStepChange = { authStep = it },
            onPasswordError = { passwordError = it }
        )

        Scaffold(
            topBar = {
                EVMTopBar(
                    title = stringResource(R.string.evm_wallet_detail_title),
                    colors = colors,
                    onBack = { navController.popBackStack() }
                )
            },
            containerColor = colors.pageBackground
        ) { pv ->
            Column(
                modifier = Modifier.fillMaxSize().padding(pv).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(8.dp))

                // ── 钱包信息卡 ────────
                wallet?.let { w ->
                    EVMCard(colors) {
                        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            // Main-wallet status is purely positional. The wallet at index 0 gets
                            // the main icon and tag, and any other index does not, whatever the
                            // active index is.
                            EVMWalletIcon(isMain = walletIndex == 0, colors = colors, size = 44)
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(w.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
                                    if (walletIndex == 0) { Spacer(Modifier.width(6.dp)); EVMMainWalletTag(colors) }
                                }
                                Spacer(Modifier.height(4.dp))
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                    // When a network is found, the line reads its displayName, a
                                    // middle dot, then the short address. Otherwise only the short
                                    // address is shown.
                                    network?.let { Text("${it.displayName} · ", fontSize = 12.sp, color = colors.textSecondary) }
                                    Text(w.shortAddress(), fontSize = 12.sp, color = colors.textSecondary)
                                    Spacer(Modifier.width(4.dp))
                                    Icon(painterResource(R.mipmap.ic_copy), null, modifier = Modifier.size(12.dp).clickable {
                                        // The clipboard gets the full evmAddress under the label
                                        // "addr", while the row displays only shortAddress().
                                        context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("addr", w.evmAddress))
                                        Toast.makeText(context, context.getString(R.string.evm_copied), Toast.LENGTH_SHORT).show()
                                    }, tint = colors.textSecondary)
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // ── 钱包设置卡：重命名 / 导出 / 删除 ────────
                Text(stringResource(R.string.evm_wallet_detail_settings_section), fontSize = 13.sp, color = colors.textSecondary, modifier = Modifier.padding(bottom = 8.dp))
                EVMCard(colors) {
                    DetailActionRow(R.drawable.ic_edit, stringResource(R.string.evm_wallet_detail_rename), colors) {
                        // Resets the field to the current wallet name, or to an empty string when
                        // there is no wallet, each time the dialog opens.
                        newName = wallet?.name ?: ""; showRenameDialog = true
                    }
                    EVMDivider(colors)
                    DetailActionRow(R.mipmap.ic_key, stringResource(R.string.evm_wallet_detail_export), colors) {
                        // Export opens a separate route built from the same walletIndex.
                        navController.navigate(EVMRoutes.exportKey(walletIndex))
                    }
                    EVMDivider(colors)
                    // Tapping delete only opens the confirmation dialog; removal happens later, in
                    // the overlay's onAuthSuccess.
                    DetailActionRow(R.drawable.ic_delete, stringResource(R.string.evm_wallet_detail_delete), colors, isRed = true) {
                        showDeleteDialog = true
                    }
                }

                Spacer(Modifier.weight(1f))
                Spacer(Modifier.height(24.dp))
                EVMSecurityFooter(colors = colors)
                Spacer(Modifier.height(24.dp))
            }
        }

        // ── 重命名对话框 ────────
        if (showRenameDialog) {
            // The confirm button saves only a name that is not blank. For example, "   " fails
            // isNotBlank, so nothing is stored and the dialog stays open with no message.
            AlertDialog(
                onDismissRequest = { showRenameDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        if (newName.isNotBlank()) {
                            EVMWalletStore.updateWalletName(context, walletIndex, newName)
                            // Read again from the store so the info card shows the saved name.
                            // Without this, the remembered snapshot would keep showing the old
                            // one.
                            wallet = EVMWalletStore.wallets.getOrNull(walletIndex)
                            showRenameDialog = false
                            Toast.makeText(context, context.getString(R.string.evm_wallet_rename_success), Toast.LENGTH_SHORT).show()
                        }
                    }) { Text(stringResource(R.string.evm_confirm), color = colors.textAccent) }
                },
                dismissButton = { TextButton(onClick = { showRenameDialog = false }) { Text(stringResource(R.string.evm_cancel), color = colors.textSecondary) } },
                title = { Text(stringResource(R.string.evm_wallet_rename_title), color = colors.textPrimary) },
                text = {
                    OutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        label = { Text(stringResource(R.string.evm_wallet_rename_title)) },
                        singleLine = true
                    )
                },
                containerColor = colors.cardBackground
            )
        }

        // ── 删除确认对话框 ────────
        if (showDeleteDialog) {
            // Confirming here deletes nothing. It clears passwordError and sets authStep from
            // beginEvmSensitiveAuth(context), which the overlay above then displays. This dialog
            // stays open until auth succeeds or the user cancels it, since only onAuthSuccess
            // clears showDeleteDialog.
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = {
                    TextButton(onClick = { passwordError = null; authStep = beginEvmSensitiveAuth(context) }) {
                        Text(stringResource(R.string.evm_manage_delete_confirm), color = colors.textRed)
                    }
                },
                dismissButton = { TextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.evm_cancel), color = colors.textSecondary) } },
                title = { Text(stringResource(R.string.evm_manage_delete_title, wallet?.name ?: ""), color = colors.textPrimary) },
                text = { Text(stringResource(R.string.evm_manage_delete_message), fontSize = 14.sp, color = colors.textSecondary) },
                containerColor = colors.cardBackground
            )
        }
    }
}

/** 钱包设置行（图标 36×36 圆角背景） */
@Composable
private fun DetailActionRow(icon: Int, label: String, colors: EVMColors, isRed: Boolean = false, onClick: () -> Unit) {
    // One settings entry. clickable comes before padding, so the whole padded row responds to
    // taps, not just its content. When isRed is set, as for delete, the icon and label turn red
    // and the icon box uses warnCardBackground; the trailing arrow keeps the secondary color
    // either way.
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(8.dp)).background(if (isRed) colors.warnCardBackground else colors.iconBackground),
            contentAlignment = Alignment.Center
        ) {
            Icon(painterResource(icon), null, modifier = Modifier.size(18.dp), tint = if (isRed) colors.textRed else colors.textSecondary)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the label take the remaining width, which pushes the arrow to the end of
        // the row.
        Text(label, fontSize = 15.sp, color = if (isRed) colors.textRed else colors.textPrimary, modifier = Modifier.weight(1f))
        Icon(painterResource(R.mipmap.ic_arrow_right), null, modifier = Modifier.size(14.dp), tint = colors.textSecondary)
    }
}
