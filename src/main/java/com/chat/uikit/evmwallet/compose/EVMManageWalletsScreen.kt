/*
 * Shows the stored EVM wallets in one card and lets the user open a wallet's detail, add a wallet
 * through the setup route, or delete a wallet after confirming. The screen keeps two pieces of
 * local state: a list of wallets read from EVMWalletStore, and the index of a wallet waiting for
 * delete confirmation. ManageWalletRow draws each wallet and sends tap, rename and delete back to
 * the screen through callbacks. Confirming a delete removes the wallet's key, then its store
 * entry, and then reloads the list. After that the screen either asks the nav view model to
 * refresh home or, if no wallets remain, navigates to setup.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.chat.base.evmwallet.crypto.EVMKeyHelper
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.cache.EVMPriceCache
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel

// ─── EVMManageWalletsScreen ──────────────────────────────────────────────────

@Composable
fun EVMManageWalletsScreen(
    navController: NavController,
    navVm: EVMNavViewModel,
    isDark: Boolean = false,
) {
    // Everything sits inside the theme so that LocalEVMColors below resolves to the palette for
    // isDark.
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        // The confirm handler needs this context for EVMKeyHelper.deleteKey and
        // EVMWalletStore.removeWallet.
        val context = LocalContext.current

        // Remember holds the list read on first composition; it is replaced only after a delete
        // confirmed here, so store changes made elsewhere show up only when the screen is composed
        // again from scratch.
        var wallets by remember { mutableStateOf(EVMWalletStore.wallets) }
        // Null means no dialog is shown; a non-null value is an index into wallets, and the dialog
        // first checks it with getOrNull, so an index past the end shows nothing.
        var deleteTargetIdx by remember { mutableStateOf<Int?>(null) }

        // A custom Box takes the place of a standard app bar, so the title and back button are
        // placed by alignment.
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.pageBackground)
                        .statusBarsPadding()
                        .height(56.dp),
                ) {
                    // Centered in the Box on its own, so the title stays centered whatever the
                    // back button's width.
                    Text(
                        text = stringResource(R.string.evm_manage_title),
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Back only pops the navigation stack and leaves store state untouched.
                    IconButton(
                        onClick = { navController.popBackStack() },
                        modifier = Modifier.align(Alignment.CenterStart),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.evm_back),
                            tint = colors.textPrimary,
                        )
                    }
                }
            },
            containerColor = colors.pageBackground,
        ) { pv ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pv),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) lets the list take the remaining height, so the footer below always
                // stays at the bottom.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Header
                    item {
                        // The header text column takes weight(1f), so long strings wrap before
                        // they reach the fixed 80 dp image.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = stringResource(R.string.evm_manage_header_title),
                                    color = colors.textPrimary,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = stringResource(R.string.evm_manage_header_subtitle),
                                    color = colors.textSecondary,
                                    fontSize = 13.sp,
                                )
                            }
                            Image(
                                painter = painterResource(R.mipmap.icon_evmwallet_manage_top),
                                contentDescription = null,
                                modifier = Modifier.size(80.dp),
                                contentScale = ContentScale.Fit,
                            )
                        }
                    }

                    // The wallet count is passed as a format argument, so with 3 stored wallets
                    // the resource gets 3.
                    item {
                        Text(
                            text = stringResource(R.string.evm_manage_my_wallets, wallets.size),
                            color = colors.textSecondary,
                            fontSize = 14.sp,
                        )
                    }

                    // All rows sit in one lazy item, so every wallet in the card is composed at
                    // once rather than lazily.
                    item {
                        EVMCard(colors) {
                            // Position decides the main flag and the dividers: with 3 wallets,
                            // only idx 0 is main, and idx 0 and 1 get dividers because 0 < 2 and 1
                            // < 2 hold but 2 < 2 does not. The detail route is built from the same
                            // index.
                            wallets.forEachIndexed { idx, wallet ->
                                val value = EVMPriceCache.getWalletValue(wallet.keychainKey)
                                // The value string comes from the price cache by keychainKey, and
                                // the row hides it when it is empty.
                                ManageWalletRow(
                                    wallet = wallet,
                                    index = idx,
                                    isMain = idx == 0,
                                    valueStr = value,
                                    colors = colors,
                                    showDivider = idx < wallets.size - 1,
                                    onClick = { navController.navigate(EVMRoutes.walletDetail(idx)) },
                                    onDelete = { deleteTargetIdx = idx },
                                )
                            }
                        }
                    }

                    // Add wallet
                    item {
                        // Clip comes before background and clickable, so both the fill and the
                        // ripple follow the rounded corners.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(colors.iconOrangeBackground)
                                .clickable {
                                    // This navigates without popping, so back from setup returns
                                    // to this screen.
                                    navController.navigate("evm_setup")
                                }
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.Add,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = colors.textAccent,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = stringResource(R.string.evm_manage_add_wallet),
                                color = colors.textAccent,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }

                // Footer
                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // The footer is outside the LazyColumn, so it never scrolls with the wallet
                    // list.
                    EVMSecurityFooter(colors)
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }

        // Delete confirmation dialog
        deleteTargetIdx?.let { idx ->
            wallets.getOrNull(idx)?.let { wallet ->
                AlertDialog(
                    onDismissRequest = { deleteTargetIdx = null },
                    title = {
                        Text(
                            text = stringResource(R.string.evm_manage_delete_title, wallet.name),
                            color = colors.textPrimary,
                        )
                    },
                    text = {
                        Text(
                            text = stringResource(R.string.evm_manage_delete_message),
                            color = colors.textSecondary,
                            fontSize = 14.sp,
                        )
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            val wasActive = idx == EVMWalletStore.activeIndex
                            EVMKeyHelper.deleteKey(context, wallet.keychainKey)
                            EVMWalletStore.removeWallet(context, idx)
                            deleteTargetIdx = null
                            wallets = EVMWalletStore.wallets
                            if (wasActive && EVMWalletStore.wallets.isNotEmpty()) {
                                // wasActive is read before removal because removeWallet can shift
                                // indices. The key is deleted before the entry that names it, the
                                // dialog closes, and wallets is reassigned so the card recomposes.
                                // Home is refreshed only if the active wallet went and others
                                // remain: deleting active index 1 of 3 leaves 2 and triggers this,
                                // while deleting a non-active one does not.
                                navVm.requestHomeRefresh()
                            }
                            if (EVMWalletStore.wallets.isEmpty()) {
                                // Removing the last wallet leaves nothing to manage, so the user
                                // is sent to setup.
                                navController.navigate("evm_setup") {
                                    // Popping evm_wallet inclusively drops that route and
                                    // everything above it, so back from setup cannot reach the
                                    // emptied wallet screens.
                                    popUpTo("evm_wallet") { inclusive = true }
                                }
                            }
                        }) {
                            // The confirm button shows the delete label in red, the same text the
                            // row menu uses.
                            Text(
                                stringResource(R.string.evm_manage_delete_confirm),
                                color = colors.textRed,
                            )
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { deleteTargetIdx = null }) {
                            // Cancel clears the target just as dismissing the dialog does; nothing
                            // is deleted.
                            Text(
                                stringResource(R.string.evm_cancel),
                                color = colors.textSecondary,
                            )
                        }
                    },
                    containerColor = colors.cardBackground,
                )
            }
        }
    }
}

/**
 * Draws one wallet line with its icon, name, optional main tag, short address, optional value and
 * an overflow menu. A tap on the row and the rename item both call onClick, and the delete item
 * calls onDelete. Only the menu's open state lives here; the caller owns all wallet data and
 * navigation.
 */
@Composable
private fun ManageWalletRow(
    wallet: EVMWalletEntry,
    index: Int,
    isMain: Boolean,
    valueStr: String,
    colors: EVMColors,
    showDivider: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // Each row keeps its own menu flag, so opening one row's menu does not affect the others.
    var showMenu by remember { mutableStateOf(false) }

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon's look depends on isMain, which the caller sets only for the first wallet.
            EVMWalletIcon(isMain = isMain, colors = colors, size = 44)
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the name and address all free width and pushes the value and menu
            // icon to the end.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(
                        text = wallet.name,
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The spacer and tag are added together, so the name has no trailing gap when
                    // the row is not main.
                    if (isMain) {
                        Spacer(modifier = Modifier.width(6.dp))
                        EVMMainWalletTag(colors = colors)
                    }
                }
                // The address line sits under the name in the same weighted column.
                Text(
                    text = wallet.shortAddress(),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // An empty string means the cache has no value for this wallet, so both the text and
            // its spacer are left out.
            if (valueStr.isNotEmpty()) {
                Text(
                    text = valueStr,
                    color = colors.textGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.width(6.dp))
            }

            // Overflow menu: rename opens the wallet detail, delete asks for confirmation
            Box(modifier = Modifier) {
                // Only the 20 dp icon opens the menu; a tap elsewhere on the row goes to the row's
                // own clickable.
                Icon(
                    Icons.Default.MoreVert,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { showMenu = true },
                    tint = colors.textSecondary,
                )
                // The menu is anchored to the enclosing Box, so it opens next to the icon.
                androidx.compose.material3.DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false },
                    containerColor = colors.cardBackground,
                ) {
                    // Rename closes the menu and then calls the same onClick as the row, so it
                    // leads to the same detail route.
                    androidx.compose.material3.DropdownMenuItem(
                        text = {
                            Text(
                                stringResource(R.string.evm_wallet_detail_rename),
                                color = colors.textPrimary,
                            )
                        },
                        onClick = { showMenu = false; onClick() },
                    )
                    // The menu closes before onDelete sets the parent's delete target, so the
                    // confirmation dialog opens with no menu left over.
                    androidx.compose.material3.DropdownMenuItem(
                        text = {
                            Text(
                                stringResource(R.string.evm_manage_delete_confirm),
                                color = colors.textRed,
                            )
                        },
                        onClick = { showMenu = false; onDelete() },
                    )
                }
            }
        }
        // The caller turns this off for the last row, so the card does not end with a divider.
        if (showDivider) {
            EVMDivider(colors = colors)
        }
    }
}
