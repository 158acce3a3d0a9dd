/*
 * Lists every EVM network and sends the user to the key import route for the network they tap,
 * carrying whether a new wallet is being created. The create flag comes in as a parameter and is
 * passed through unchanged in the route, so one destination serves both creation and import.
 */
package com.chat.uikit.evmwallet.compose

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors

/** 为新建或导入的钱包选择网络，然后进入创建 / 导入页。 */
@Composable
fun EVMNetworkSelectScreen(
    navController: NavController,
    isCreate: Boolean = true,
    isDark: Boolean = false,
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        // Popular networks are listed before the others.
        val networks = EVMNetworkConfig.getPopularNetworks() + EVMNetworkConfig.getMoreNetworks()
        Scaffold(containerColor = colors.pageBackground, topBar = {
            EVMTopBar(
                title = stringResource(R.string.evm_network_switch_title),
                colors = colors,
                onBack = { navController.popBackStack() },
            )
        }) { paddingValues ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // storageKey is the item key, so it must be unique across both lists; Compose
                // rejects duplicate keys in a LazyColumn.
                items(networks, key = { it.storageKey }) { network ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The key is URL-encoded so characters such as & or ? cannot break
                                // the query. With isCreate true, the route ends in &create=true.
                                navController.navigate("evm_import_key?network=${Uri.encode(network.storageKey)}&create=$isCreate")
                            }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        EVMChainIcon(network.storageKey, 36, colors)
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) gives the text column the row's remaining width after the
                        // icon and the spacer.
                        Column(Modifier.weight(1f)) {
                            Text(network.displayName, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text(network.subtitle, color = colors.textSecondary, fontSize = 12.sp)
                        }
                    }
                }
                item(content = `ComposableSingletons$EVMNetworkSelectScreenKt`.spacerItem)
            }
        }
    }
}
