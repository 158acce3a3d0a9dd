/*
 * Shows a modal bottom sheet that lists the wallets held in EVMWalletStore, with the active one
 * first under its own heading, the rest below it, and a final row that starts wallet setup. The
 * sheet reads the store's wallet list and active index during composition and passes each wallet's
 * list position down to a private row composable, which draws the wallet and reports taps through
 * two callbacks. Tapping an inactive row writes the new active index to the store and then calls
 * onSwitched. The menu icon and the add row call onDismiss before navigating.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Bottom sheet listing the stored wallets, letting the user switch the
 * active wallet, open a wallet's details or add another wallet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EVMWalletSwitchSheet(
    navController: NavController,
    colors: EVMColors,
    onDismiss: () -> Unit,
    onSwitched: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to its full height, with no
    // half-expanded stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // activeIdx is a position in this wallets list, and every index used below refers to this same
    // list order: the row index, setActiveIndex and the detail route.
    val wallets = EVMWalletStore.wallets
    val activeIdx = EVMWalletStore.activeIndex
    val context = LocalContext.current

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.sheetBackground,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Header: title + close button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.evm_switch_wallet_title),
                color = colors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The close button calls the same onDismiss that ModalBottomSheet uses for a
                // swipe-down or an outside tap, so the caller handles every way of closing in one
                // place.
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = colors.textSecondary,
                    )
                }
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Current Wallet section
            item {
                // The "current" heading is always emitted, even when activeIdx is outside the list
                // and no active row follows it.
                Text(
                    stringResource(R.string.evm_switch_wallet_current),
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
            // getOrNull stops a negative or out-of-range activeIdx from throwing. In that case no
            // current row is drawn and every wallet goes into the others list. Index 0 is treated
            // as the main wallet, so with three wallets and activeIdx 1 the current row shows
            // wallet 1 without the main tag.
            wallets.getOrNull(activeIdx)?.let { activeWallet ->
                item {
                    WalletSwitchRow(
                        wallet = activeWallet,
                        index = activeIdx,
                        isActive = true,
                        isMain = activeIdx == 0,
                        colors = colors,
                        onClick = {
                            // Already active — just close
                            onDismiss()
                        },
                        onMenu = {
                            onDismiss()
                            navController.navigate(EVMRoutes.walletDetail(activeIdx))
                        },
                    )
                }
            }

            // Other Wallets section
            val others = wallets.indices.filter { idx -> idx != activeIdx }
            // others leaves out only activeIdx, so with wallets [A, B, C] and activeIdx 1 it is
            // [0, 2]. With a single active wallet it is empty, and neither this heading nor any
            // rows are emitted.
            if (others.isNotEmpty()) {
                item {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.evm_switch_wallet_others),
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
                // Rows are keyed by position. idx is both the list index passed to setActiveIndex and
                // the index in the detail route, so both must refer to the same ordering of
                // wallets.
                items(others) { idx ->
                    val wallet = wallets[idx]
                    // isMain compares against index 0, so wallet A in the example above keeps its
                    // main tag even though it is not active. Selecting the row stores the new
                    // index through setActiveIndex and then calls onSwitched. It does not call
                    // onDismiss itself, so what happens to the sheet after a switch is left to
                    // onSwitched.
                    WalletSwitchRow(
                        wallet = wallet,
                        index = idx,
                        isActive = false,
                        isMain = idx == 0,
                        colors = colors,
                        onClick = {
                            EVMWalletStore.setActiveIndex(context, idx)
                            onSwitched()
                        },
                        onMenu = {
                            onDismiss()
                            navController.navigate(EVMRoutes.walletDetail(idx))
                        },
                    )
                }
            }

            // Add Wallet
            item {
                Spacer(Modifier.height(12.dp))
                // clip comes before background so the fill follows the 12dp rounded corners.
                // clickable comes before padding so the padded area is part of the touch target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.iconOrangeBackground)
                        .clickable {
                            // The sheet is closed before navigating to the setup route, the same
                            // order the menu handlers above use.
                            onDismiss()
                            navController.navigate("evm_setup")
                        }
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.textAccent,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.evm_switch_wallet_add),
                        color = colors.textAccent,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // This spacer sits inside the last item, so it leaves room below the add button at
                // the very end of the scrolled list.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Single wallet row in the switch sheet.
 */
@Composable
private fun WalletSwitchRow(
    wallet: EVMWalletEntry,
    index: Int,
    isActive: Boolean,
    isMain: Boolean,
    colors: EVMColors,
    onClick: () -> Unit,
    onMenu: () -> Unit,
) {
    // Selection only swaps the fill and border colours. The shape, padding and size stay the same
    // for active and inactive wallets, so switching does not shift the layout.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (isActive) colors.selectedItemBackground else colors.cardBackground)
            .border(1.dp, if (isActive) colors.cardBorderSelected else colors.cardBorder, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EVMWalletIcon(isMain = isMain, colors = colors, size = 40)

        Spacer(Modifier.width(12.dp))

        // weight(1f) gives the name and address column all the width left after the icon and the
        // trailing icons, which pushes the trailing icons to the row's end edge.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = wallet.name,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The main tag follows the name only for the wallet at index 0, whether or not
                // that wallet is active.
                if (isMain) {
                    Spacer(Modifier.width(6.dp))
                    EVMMainWalletTag(colors = colors)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The copy icon next to the shortened address has no click handler of its own, so
                // a tap on it falls through to the row's onClick.
                Text(
                    text = wallet.shortAddress(),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.width(4.dp))
                Icon(
                    painter = painterResource(R.mipmap.ic_copy),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = colors.textSecondary,
                )
            }
        }

        // The active row ends with a check mark and no menu icon. Inactive rows show an empty
        // radio mark followed by the menu icon.
        if (isActive) {
            Icon(
                painter = painterResource(R.drawable.ic_check_circle),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = colors.textAccent,
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_radio_unchecked),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.textSecondary,
            )
            Spacer(Modifier.width(8.dp))
            // This icon's clickable is nested inside the row's clickable. Compose delivers a tap
            // here to the innermost clickable, so it runs onMenu rather than the row's onClick,
            // which would switch wallets.
            Icon(
                painter = painterResource(R.drawable.ic_more_vert),
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = onMenu),
                tint = colors.textSecondary,
            )
        }
    }
}
