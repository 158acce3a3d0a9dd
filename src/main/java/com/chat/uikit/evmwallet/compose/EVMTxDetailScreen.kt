/*
 * Renders the detail page for one EVM wallet transaction, with a header card, an info card and an
 * address card, plus a bottom button that opens the transaction in a block explorer. The record
 * comes from the detail view model once it has one, otherwise from the record the navigation view
 * model holds, and `loadTxDetail` is handed that record to fill in receipt status and gas data.
 * The active wallet's selected network supplies the explorer base and the network name. Labelled
 * rows are drawn by `TxDetailInfoRow`, and `copyToClipboard` builds the tap handlers for their
 * copy icons.
 */
package com.chat.uikit.evmwallet.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.model.EVMTxRecord
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMTxDetailViewModel

/**
 * The screen has two view models: `navVm` carries the record chosen on the previous screen, and
 * `vm` holds the loaded detail state. `isDark` only picks the theme.
 */
@Composable
fun EVMTxDetailScreen(
    navController: NavController,
    isDark: Boolean = false,
    navVm: EVMNavViewModel,
    vm: EVMTxDetailViewModel = viewModel()
) {
    // Colors are read inside the theme block so that `LocalEVMColors` resolves to the palette for
    // `isDark`.
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        // Collecting the flow as state makes every new `uiState` from the view model recompose the
        // screen, so status and gas rows update once loading finishes.
        val uiState by vm.uiState.collectAsState()

        // The view model's own record wins, and the navigation record is the fallback until it
        // arrives. If both are null, the body shows a spinner and the bottom bar is left out.
        val tx = uiState.record ?: navVm.selectedTxRecord
        // The active wallet is read straight from the global store on each recomposition, not from
        // the view model.
        val activeWallet = EVMWalletStore.activeWallet
        // `network` is null when there is no active wallet or when its `selectedNetwork` key
        // matches no config. In that case the explorer link uses the fixed fallback base and the
        // network row shows `tx.category`.
        val network = activeWallet?.let {
            EVMNetworkConfig.findByStorageKey(it.selectedNetwork)
        }

        // Keyed on tx inside loadTxDetail; once the view model holds the same record the key no
        // longer changes.
        loadTxDetail(tx, vm)

        Scaffold(
            topBar = {
                EVMTopBar(
                    title = stringResource(R.string.evm_tx_detail_title),
                    colors = colors,
                    onBack = { navController.popBackStack() }
                )
            },
            bottomBar = {
                if (tx != null) {
                    // The outer box paints the page background behind the button so scrolled
                    // content doesn't show through the bottom bar.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.pageBackground)
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        // Padding comes after `clickable`, so the whole 14dp-tall area responds to
                        // taps.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(colors.inputBackground)
                                .clickable {
                                    // The URL is plain concatenation, so the base must already end
                                    // where the hash belongs: a base ending in "/tx/" plus hash
                                    // "0xabc" yields ".../tx/0xabc".
                                    val base = network?.explorerBaseUrl ?: "https://etherscan.io/tx/"
                                    val url = base + tx.txHash
                                    // Any exception from `startActivity` is swallowed, for example
                                    // when no installed app handles `ACTION_VIEW` for the URL, so
                                    // the tap then simply does nothing.
                                    try {
                                        context.startActivity(
                                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                        )
                                    } catch (_: Exception) {}
                                }
                                .padding(vertical = 14.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.evm_tx_detail_open_explorer),
                                color = colors.textAccent,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            },
            containerColor = colors.pageBackground
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                // With no record yet, only the spinner is shown below the spacer.
                if (tx == null) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = colors.textAccent)
                    }
                } else {
                    // `receiptStatus` is compared as the hex string of an Ethereum receipt's
                    // status field: "0x1" means success and "0x0" means reverted. Null or any
                    // other value, such as before the receipt is fetched, is shown as pending.
                    val statusText = when (uiState.receiptStatus) {
                        "0x1" -> stringResource(R.string.evm_tx_status_confirmed)
                        "0x0" -> stringResource(R.string.evm_tx_status_failed)
                        else -> stringResource(R.string.evm_tx_status_pending)
                    }
                    // Only "0x0" turns red, so confirmed and pending both use the green color.
                    val statusColor = when (uiState.receiptStatus) {
                        "0x0" -> colors.textRed
                        else -> colors.textGreen
                    }
                    // The counterparty is the recipient for outgoing transfers and the sender for
                    // incoming ones. It feeds the first info row and its copy action.
                    val counterpartyAddr = if (tx.isOut) tx.to else tx.from

                    EVMCard(colors = colors) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, end = 16.dp, top = 16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The 40dp circle switches both background and arrow icon on `isOut`:
                            // orange with a send arrow when outgoing, green with a receive arrow
                            // when incoming.
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(CircleShape)
                                    .background(if (tx.isOut) colors.iconOrangeBackground else colors.iconGreenBackground),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(
                                        if (tx.isOut) R.mipmap.ic_send_arrow
                                        else R.mipmap.ic_receive_arrow
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = if (tx.isOut) colors.textAccent else colors.textGreen
                                )
                            }
                            Spacer(modifier = Modifier.width(10.dp))
                            // The weighted column takes the leftover width, which pushes the
                            // trailing status text to the row's right edge.
                            Column(modifier = Modifier.weight(1f)) {
                                // Both title strings take `tx.shortAddress()` as their format
                                // argument. Only the string resource differs between directions.
                                Text(
                                    text = if (tx.isOut)
                                        stringResource(R.string.evm_tx_type_transfer, tx.shortAddress())
                                    else
                                        stringResource(R.string.evm_tx_type_receive, tx.shortAddress()),
                                    color = colors.textPrimary,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                // The same status text and color appear here under the title,
                                // again at the right of this row, and again in the Status row
                                // further down.
                                Text(text = statusText, color = statusColor, fontSize = 12.sp)
                            }
                            Text(
                                text = statusText,
                                color = statusColor,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Outgoing amounts use the primary color and incoming ones use green.
                            Text(
                                text = tx.amountDisplay,
                                color = if (tx.isOut) colors.textPrimary else colors.textGreen,
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The fiat line and its spacer are left out entirely when
                            // `fiatDisplay` is empty.
                            if (tx.fiatDisplay.isNotEmpty()) {
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(text = tx.fiatDisplay, color = colors.textSecondary, fontSize = 14.sp)
                            }
                        }
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            thickness = 0.5.dp, color = colors.separator
                        )
                        // The label flips between "send to" and "receive from" to match
                        // `counterpartyAddr`. A copy icon is always attached here, whether or not
                        // the address is blank.
                        TxDetailInfoRow(
                            label = stringResource(if (tx.isOut) R.string.evm_tx_detail_send_to else R.string.evm_tx_detail_receive_from),
                            value = counterpartyAddr, colors = colors, monospace = true,
                            onCopy = copyToClipboard(context, counterpartyAddr)
                        )
                        EVMDivider(colors = colors)
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_time),
                            value = tx.timeDisplayFull(), colors = colors
                        )
                        EVMDivider(colors = colors)
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_status),
                            value = statusText, colors = colors, valueColor = statusColor
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    EVMCard(colors = colors) {
                        Text(
                            text = stringResource(R.string.evm_tx_detail_section_info),
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 4.dp),
                            color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                        )
                        // The hash row is top-aligned and monospace because a full hash usually
                        // wraps onto several lines in the space left after the 88dp label.
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_txhash),
                            value = tx.txHash, colors = colors, monospace = true, multiline = true,
                            onCopy = copyToClipboard(context, tx.txHash)
                        )
                        EVMDivider(colors = colors)
                        // The network name comes from the resolved config when there is one,
                        // otherwise from the record's own `category`.
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_network),
                            value = network?.displayName ?: tx.category, colors = colors
                        )
                        EVMDivider(colors = colors)
                        // While `isGasLoading` is true, a loading string replaces `gasFeeStr`, so
                        // a fee from an earlier state never shows during a load.
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_gas_fee),
                            value = if (uiState.isGasLoading)
                                stringResource(R.string.evm_tx_detail_gas_loading)
                            else uiState.gasFeeStr,
                            colors = colors
                        )
                        EVMDivider(colors = colors)
                        // The remark row always shows the literal "--".
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_remark),
                            value = "--", colors = colors
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    EVMCard(colors = colors) {
                        Text(
                            text = stringResource(R.string.evm_tx_detail_section_address),
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 4.dp),
                            color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                        )
                        // A blank sender is shown as "--" in the default font on a single centered
                        // line with no copy icon. A non-blank one gets monospace, top alignment
                        // and a copy action.
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_from_addr),
                            value = tx.from.ifBlank { "--" }, colors = colors,
                            multiline = tx.from.isNotBlank(),
                            monospace = tx.from.isNotBlank(),
                            onCopy = if (tx.from.isNotBlank()) copyToClipboard(context, tx.from) else null
                        )
                        EVMDivider(colors = colors)
                        // The recipient row follows the same blank rules as the sender row above.
                        TxDetailInfoRow(
                            label = stringResource(R.string.evm_tx_detail_to_addr),
                            value = tx.to.ifBlank { "--" }, colors = colors,
                            multiline = tx.to.isNotBlank(),
                            monospace = tx.to.isNotBlank(),
                            onCopy = if (tx.to.isNotBlank()) copyToClipboard(context, tx.to) else null
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

// ==================== 辅助 ====================

@Composable
private fun TxDetailInfoRow(
    label: String,
    value: String,
    colors: EVMColors,
    valueColor: androidx.compose.ui.graphics.Color = colors.textPrimary,
    monospace: Boolean = false,
    multiline: Boolean = false,
    onCopy: (() -> Unit)? = null
) {
    // Multiline rows top-align label and value so the label stays level with the value's first
    // line. Single-line rows center them vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = if (multiline) Alignment.Top else Alignment.CenterVertically
    ) {
        // A fixed 88dp label width lines up every value column across rows and cards.
        Text(text = label, color = colors.textSecondary, fontSize = 14.sp,
            modifier = Modifier.width(88.dp))
        // The value takes all the remaining width and is right-aligned. Its line height grows from
        // 18sp to 20sp in multiline mode to space out wrapped hashes and addresses.
        Text(
            text = value,
            color = valueColor,
            fontSize = 14.sp,
            fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
            lineHeight = if (multiline) 20.sp else 18.sp,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f)
        )
        // The 8dp gap and the 16dp icon are added only when a handler is passed, so rows without
        // one give their full width to the value.
        if (onCopy != null) {
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(R.mipmap.ic_copy),
                contentDescription = stringResource(R.string.evm_copy),
                modifier = Modifier
                    .size(16.dp)
                    .clickable { onCopy() },
                tint = colors.textSecondary
            )
        }
    }
}

/**
 * A closure is returned instead of copying at once, so building a row never touches the clipboard.
 * The copy happens only when the icon's `clickable` calls the closure, and it uses the captured
 * context and text.
 */
private fun copyToClipboard(context: android.content.Context, text: String): () -> Unit {
    return {
        // `getSystemService` with a class can return null. The safe call then skips writing the
        // clip, but the toast on the next line is shown either way.
        val cm = context.getSystemService(ClipboardManager::class.java)
        // "copy" is only the clip's user-visible label. The copied content is `text`, unchanged.
        cm?.setPrimaryClip(ClipData.newPlainText("copy", text))
        Toast.makeText(context, context.getString(R.string.evm_copied), Toast.LENGTH_SHORT).show()
    }
}
