/*
 * Shows the wallet start page, used both when no wallet exists and when the user is adding one.
 * The page has a wallet icon, a create button and an import button. Both buttons go to the same
 * network-select route, which gets create=true or create=false. Back, from the system gesture or
 * the top-bar arrow, first tries to pop the navigation stack and calls onExitWallet only when
 * nothing was popped. That lets one screen work as the root of the graph and as a pushed page.
 */
package com.chat.uikit.evmwallet.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors

/** 无钱包时的起始页：创建或导入钱包，两者都先选择网络。 */
@Composable
fun EVMWalletSetupScreen(
    navController: NavController,
    isDark: Boolean = false,
    onExitWallet: () -> Unit = {},
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        // Setup is the root when there are no wallets; when opened from "add wallet" it pops back.
        val back: () -> Unit = { if (!navController.popBackStack()) onExitWallet() }
        // The system back press runs the same lambda as the top-bar arrow, so both follow one
        // rule: pop if possible, otherwise leave the wallet.
        BackHandler { back() }
        Scaffold(containerColor = colors.pageBackground, topBar = {
            EVMTopBar(title = stringResource(R.string.evm_home_title), colors = colors, onBack = back)
        }) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(
                    painter = painterResource(R.mipmap.ic_wallet),
                    contentDescription = null,
                    tint = colors.textAccent,
                    modifier = Modifier.size(64.dp),
                )
                Spacer(Modifier.height(32.dp))
                // Create and import share one destination. Only the create query argument tells
                // them apart: true here, false for the outlined button below.
                EVMAccentButton(
                    text = stringResource(R.string.evm_create_wallet_btn),
                    colors = colors,
                    onClick = { navController.navigate("evm_network_select_create?create=true") },
                )
                Spacer(Modifier.height(12.dp))
                // The corner radius of 25dp is half the 50dp height, so the button ends are fully
                // round and match the accent button's pill shape.
                OutlinedButton(
                    onClick = { navController.navigate("evm_network_select_create?create=false") },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(25.dp),
                ) {
                    Text(stringResource(R.string.evm_import_title), color = colors.textPrimary, fontSize = 16.sp)
                }
                Spacer(Modifier.height(32.dp))
                EVMSecurityFooter(colors = colors)
            }
        }
    }
}
