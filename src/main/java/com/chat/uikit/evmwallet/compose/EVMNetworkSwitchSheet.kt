/*
 * Shows a modal bottom sheet for picking the active EVM network, with built-in popular networks,
 * built-in more networks and saved custom networks in separate cards that one search field
 * filters. Tapping a row only reports its storage key through onSelect, and the caller decides
 * whether to close the sheet. Custom rows also get a delete button. It opens a confirmation
 * dialog, and confirming removes the network from EVMCustomNetworkStore and bumps a version
 * counter so the remembered custom list is read again. If the deleted network was the current one,
 * "Ethereum" is stored and reported as the new selection. NetworkSwitchRow draws each row and
 * picks its trailing icon from the selection and delete state.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.base.evmwallet.store.toEVMNetwork
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * The highlighted row is found with EVMNetworkConfig.networkMatches against currentKey, not with
 * plain string equality. onDismiss is shared by the close button and the sheet's own dismiss
 * request, and the sheet never hides itself after a pick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EVMNetworkSwitchSheet(
    currentKey: String,
    colors: EVMColors,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onCustomNetwork: () -> Unit,
) {
    val context = LocalContext.current
    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-height
    // stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The query lives in remember, so it survives recomposition but starts empty again each time
    // the sheet enters composition.
    var query by remember { mutableStateOf("") }
    // Bumped after a delete so the saved custom networks are reloaded.
    var listVersion by remember { mutableIntStateOf(0) }
    // A non-null value shows the confirmation dialog for that network, and null hides it. Confirm,
    // cancel and outside dismissal all set it back to null.
    var pendingDelete by remember { mutableStateOf<EVMNetwork?>(null) }

    // The built-in lists are fetched again on each recomposition, for example on every keystroke;
    // only the custom list is cached.
    val popular = EVMNetworkConfig.getPopularNetworks()
    val more = EVMNetworkConfig.getMoreNetworks()
    // Keyed on listVersion, so the store is read once per version. Deleting moves the version from
    // 0 to 1, which forces a fresh read; without the bump the removed network would stay listed.
    val customs = remember(listVersion) {
        EVMCustomNetworkStore.getAllNetworks().map { it.toEVMNetwork() }
    }

    // The dialog is composed outside ModalBottomSheet, so it appears over the sheet while the
    // sheet stays open underneath.
    pendingDelete?.let { net ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = {
                Text(
                    stringResource(R.string.evm_custom_network_delete),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            },
            text = {
                Text(
                    stringResource(R.string.evm_custom_network_delete_confirm, net.displayName),
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    EVMCustomNetworkStore.removeNetwork(context, net.storageKey)
                    listVersion++
                    // Fall back to Ethereum when the active network was removed.
                    if (EVMNetworkConfig.networkMatches(net.storageKey, currentKey)) {
                        // Removal and the listVersion bump always happen first. This write only
                        // runs when the deleted key matched currentKey, and it updates the wallet
                        // at EVMWalletStore.activeIndex so the stored selection no longer points
                        // at a removed network.
                        EVMWalletStore.updateSelectedNetwork(
                            context,
                            EVMWalletStore.activeIndex,
                            "Ethereum",
                        )
                        // The same literal key is reported, so the caller's currentKey agrees with
                        // what was just stored.
                        onSelect("Ethereum")
                    }
                    pendingDelete = null
                }) {
                    Text(stringResource(R.string.evm_confirm), color = colors.textRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.cancel), color = colors.textSecondary)
                }
            },
            containerColor = colors.cardBackground,
        )
    }

    // A blank query, whether empty or only whitespace, returns the list unchanged. Otherwise a
    // network is kept when its displayName or symbol contains the query, ignoring case. The query
    // is not trimmed, so " eth" with a leading space does not match "Ethereum".
    fun filterNetworks(list: List<EVMNetwork>): List<EVMNetwork> {
        if (query.isBlank()) return list
        return list.filter {
            it.displayName.contains(query, ignoreCase = true) ||
                it.symbol.contains(query, ignoreCase = true)
        }
    }

    // Swiping the sheet down or tapping the scrim calls onDismiss, the same callback the close
    // button uses.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.sheetBackground,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.evm_network_switch_title),
                color = colors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Calls onDismiss directly without collapsing sheetState first, so the caller decides
            // how the sheet goes away.
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = colors.textSecondary)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(colors.inputBackground)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.textSecondary,
            )
            Spacer(Modifier.width(8.dp))
            // Each keystroke writes query, which recomposes the sheet and filters all three groups
            // again.
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = colors.textPrimary, fontSize = 14.sp),
                singleLine = true,
                cursorBrush = SolidColor(colors.textAccent),
                decorationBox = { inner ->
                    if (query.isEmpty()) {
                        // The hint is drawn only while the query is empty. inner() still runs, so
                        // the cursor shows over the hint.
                        Text(
                            stringResource(R.string.evm_network_search_hint),
                            color = colors.textSecondary,
                            fontSize = 14.sp,
                        )
                    }
                    inner()
                },
            )
        }

        // Each group adds its header and card only when its filtered list is non-empty. A search
        // that matches nothing leaves only the custom-network entry at the bottom.
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            val filteredPopular = filterNetworks(popular)
            if (filteredPopular.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.evm_network_popular),
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 8.dp),
                    )
                }
                // The whole group is one lazy item, so all its rows are composed together inside a
                // single card rather than one by one.
                item {
                    EVMCard(colors = colors) {
                        // The last row gets no divider. With three matches, rows 0 and 1 get a
                        // divider and row 2 does not.
                        filteredPopular.forEachIndexed { index, n ->
                            NetworkSwitchRow(
                                network = n,
                                isSelected = EVMNetworkConfig.networkMatches(n.storageKey, currentKey),
                                colors = colors,
                                showDivider = index < filteredPopular.size - 1,
                                onClick = { onSelect(n.storageKey) },
                            )
                        }
                    }
                }
            }

            // This header uses 16dp top padding, unlike the popular header's symmetric 8dp. The
            // padding stays even when the popular group is filtered out and this header comes
            // first.
            val filteredMore = filterNetworks(more)
            if (filteredMore.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.evm_network_more),
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    )
                }
                item {
                    EVMCard(colors = colors) {
                        filteredMore.forEachIndexed { index, n ->
                            NetworkSwitchRow(
                                network = n,
                                isSelected = EVMNetworkConfig.networkMatches(n.storageKey, currentKey),
                                colors = colors,
                                showDivider = index < filteredMore.size - 1,
                                onClick = { onSelect(n.storageKey) },
                            )
                        }
                    }
                }
            }

            // Only this group passes onDelete, so only saved custom networks can be deleted.
            // Built-in rows never show a delete button.
            val filteredCustom = filterNetworks(customs)
            if (filteredCustom.isNotEmpty()) {
                item {
                    Text(
                        stringResource(R.string.evm_network_custom_saved),
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    )
                }
                item {
                    EVMCard(colors = colors) {
                        // Tapping the delete icon only sets pendingDelete, so nothing is removed
                        // until the dialog is confirmed.
                        filteredCustom.forEachIndexed { index, n ->
                            NetworkSwitchRow(
                                network = n,
                                isSelected = EVMNetworkConfig.networkMatches(n.storageKey, currentKey),
                                colors = colors,
                                showDivider = index < filteredCustom.size - 1,
                                onClick = { onSelect(n.storageKey) },
                                onDelete = { pendingDelete = n },
                            )
                        }
                    }
                }
            }

            // The entry is emitted for any query, including one with no matches. It only calls
            // onCustomNetwork and does not dismiss the sheet.
            item {
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onCustomNetwork)
                        .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_settings),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textSecondary,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        stringResource(R.string.evm_network_custom_entry),
                        color = colors.textSecondary,
                        fontSize = 14.sp,
                    )
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Draws one network row with its icon, name, subtitle and trailing control, plus an optional
 * divider below it. onDelete defaults to null, which hides the delete button.
 */
@Composable
private fun NetworkSwitchRow(
    network: EVMNetwork,
    isSelected: Boolean,
    colors: EVMColors,
    showDivider: Boolean,
    onClick: () -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    Column {
        // The background comes before clickable, and the inner padding comes after it. The whole
        // padded row is the touch target, and the selected color fills the row behind the ripple.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (isSelected) colors.selectedItemBackground else colors.cardBackground,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The chain icon is looked up by storageKey and drawn at 36.
            EVMChainIcon(network.storageKey, 36, colors)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    network.displayName,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(network.subtitle, color = colors.textSecondary, fontSize = 12.sp)
            }
            // A selected row shows a check mark followed by a 4dp gap. A selected custom row
            // therefore shows both the check and the delete button.
            if (isSelected) {
                Icon(
                    painterResource(R.drawable.ic_check_circle),
                    null,
                    modifier = Modifier.size(22.dp),
                    tint = colors.textAccent,
                )
                Spacer(Modifier.width(4.dp))
            }
            // The delete button takes priority over the empty radio icon. The radio only appears
            // on a built-in row that is not selected, and a selected built-in row shows just the
            // check.
            if (onDelete != null) {
                IconButton(
                    onClick = onDelete,
                    modifier = Modifier.size(36.dp),
                ) {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = colors.textSecondary,
                    )
                }
            } else if (!isSelected) {
                Icon(
                    painterResource(R.drawable.ic_radio_unchecked),
                    null,
                    modifier = Modifier.size(20.dp),
                    tint = colors.textSecondary,
                )
            }
        }
        // The divider sits in the same Column under the row, so it spans the card width outside
        // the row's 16dp padding.
        if (showDivider) {
            EVMDivider(colors)
        }
    }
}
