/*
 * Shows the EVM wallet's receive screen: the selected token, the active wallet's address with a
 * copy action, a warning card for that token, and a button that shares the address through the
 * system chooser. The token comes from the navigation view model and is handed once to the receive
 * view model. The screen then redraws from that view model's uiState flow. The address is read
 * from EVMWalletStore on every recomposition and falls back to an empty string when no wallet is
 * active.
 */
package com.chat.uikit.evmwallet.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMReceiveViewModel

/**
 * The receive view model defaults to viewModel(), so it is scoped to the nearest
 * ViewModelStoreOwner; navVm has no default and must be the shared navigation instance that holds
 * the chosen token.
 */
@Composable
fun EVMReceiveScreen(
    navController: NavController,
    isDark: Boolean = false,
    navVm: EVMNavViewModel,
    vm: EVMReceiveViewModel = viewModel()
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        val uiState by vm.uiState.collectAsState()
        // The empty fallback keeps the share button disabled, because its enabled flag requires a
        // non-blank address.
        val address = EVMWalletStore.activeWallet?.evmAddress ?: ""
        val selectedToken = uiState.selectedToken

        // A Unit key runs this once when the screen enters composition, not on recomposition, so a
        // later change to navVm.selectedToken is not passed on while the screen stays shown.
        LaunchedEffect(Unit) { vm.init(navVm.selectedToken) }

        Scaffold(
            topBar = {
                EVMTopBar(
                    title = stringResource(R.string.evm_receive_title),
                    colors = colors,
                    { navController.popBackStack() }
                )
            },
            containerColor = colors.pageBackground
        ) { inner ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                // The spinner shows only while tokens load and nothing is selected yet; if loading
                // ends with no token, neither branch draws and only the disabled share button
                // remains.
                if (uiState.isLoadingTokens && selectedToken == null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 48.dp),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator(color = colors.textAccent) }
                } else if (selectedToken != null) {
                    ReceiveAssetSection(token = selectedToken, colors = colors)
                    Spacer(modifier = Modifier.height(16.dp))
                    // The copy handler puts the current address on the clipboard under the label
                    // "address"; getSystemService can return null, hence the safe call.
                    ReceiveAddressSection(
                        address = address,
                        token = selectedToken,
                        colors = colors,
                        onCopy = {
                            val clipboard = context.getSystemService(ClipboardManager::class.java)
                            clipboard?.setPrimaryClip(ClipData.newPlainText("address", address))
                        }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    ReceiveWarningCard(symbol = selectedToken.symbol, colors = colors)
                }

                Spacer(modifier = Modifier.weight(1f))
                Spacer(modifier = Modifier.height(24.dp))

                val shareLabel = stringResource(R.string.evm_receive_share_address)
                // Both the enabled flag and the click handler read the selectedToken captured in
                // this composition, so the early return in onClick covers a click made before a
                // token exists.
                EVMAccentButton(
                    text = shareLabel,
                    colors = colors,
                    enabled = address.isNotBlank() && selectedToken != null,
                    onClick = {
                        // Nothing to share until a token is selected
                        val symbol = selectedToken?.symbol ?: return@EVMAccentButton
                        val shareText = context.getString(
                            R.string.evm_receive_share_text, symbol, address
                        )
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            // With the plain-text MIME type and EXTRA_TEXT, any text-sharing app
                            // is offered; createChooser with a null title opens the system picker
                            // on every tap.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, shareText)
                        }
                        context.startActivity(Intent.createChooser(intent, null))
                    }
                )
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
