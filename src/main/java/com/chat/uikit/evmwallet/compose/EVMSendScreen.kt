/*
 * Renders an EVM transfer form whose contents come from the uiState of EVMSendViewModel, with
 * address, amount, token and fee changes passed straight to the view model. The confirm button
 * first calls prepareSend, then opens an authentication overlay, and only a successful
 * authentication reaches performSend. performSend loads the active wallet's key pair and hands the
 * private key bytes to vm.send. The outcome comes back only through uiState: effects keyed on step
 * and errorMsg show toasts, and on success they ask navVm to refresh three screens before leaving
 * the page.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.chat.base.evmwallet.crypto.EVMKeyHelper
import com.chat.base.evmwallet.crypto.Keccak256
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMSendViewModel

/**
 * EVM 转账页 — 含授权流程。
 */
@Composable
fun EVMSendScreen(
    navController: NavController,
    scannedAddress: String = "",
    onClearScannedAddress: () -> Unit = {},
    onLaunchScan: () -> Unit = {},
    isDark: Boolean = false,
    navVm: EVMNavViewModel,
    vm: EVMSendViewModel = viewModel(),
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        val state by vm.uiState.collectAsState()
        // Recomputed on every recomposition from the active wallet's selectedNetwork. It is null
        // when there is no active wallet or no config matches the storage key, and the currency
        // symbol below then falls back to "ETH".
        val network = EVMWalletStore.activeWallet?.let {
            EVMNetworkConfig.findByStorageKey(it.selectedNetwork)
        }

        // ── 授权流程 ─────────────────────────────────────────────────
        var authStep by remember { mutableStateOf<EvmAuthStep?>(null) }
        // Holds the message the auth overlay shows for a wrong password. It is cleared both when
        // the overlay is dismissed and just before a new authentication starts, so an old error
        // never carries over into a fresh attempt.
        var passwordError by remember { mutableStateOf<String?>(null) }

        // ── 选择 sheet 状态 ───────────────────────────────────────────
        var showTokenSheet by remember { mutableStateOf(false) }
        // These flags decide whether each sheet is composed at all. Only the sheet's onDismiss
        // sets a flag back to false.
        var showFeeSheet by remember { mutableStateOf(false) }

        // 授权统一入口（认证通过后执行 send）
        val onAuthPassed: () -> Unit = {
            performSend(context, vm)
        }

        // 生物识别需要 FragmentActivity 上下文
        val activity = context as? FragmentActivity
        // The activity is null whenever the composition's context is not a FragmentActivity, and
        // it is passed to the overlay as is.
        val bioTitle = stringResource(R.string.evm_biometric_reason_send)

        // 认证对话框
        EvmAuthOverlay(
            step = authStep,
            colors = colors,
            biometricTitle = bioTitle,
            passwordError = passwordError,
            activity = activity,
            onDismiss = {
                authStep = null
                passwordError = null
            },
            onAuthSuccess = onAuthPassed,
            onStepChange = { authStep = it },
            onPasswordError = { passwordError = it },
        )

        // ── 扫码结果回填 ─────────────────────────────────────────────
        LaunchedEffect(scannedAddress) {
            // Keyed on scannedAddress, so this reruns only when the passed value changes. Blank
            // values, including the default "", are ignored. The parent is told to clear its value
            // after the address reaches the view model.
            if (scannedAddress.isNotBlank()) {
                vm.setAddress(scannedAddress)
                onClearScannedAddress()
            }
        }

        // ── 初始化 ───────────────────────────────────────────────────
        LaunchedEffect(Unit) {
            // Keyed on Unit, so it runs once each time this screen enters composition, handing
            // over whatever token navVm holds as the preselection.
            vm.initScreen(preselectedToken = navVm.selectedToken)
        }

        // ── 代币选择弹窗 ─────────────────────────────────────────────
        if (showTokenSheet) {
            // onSelect only updates the view model, so the sheet stays open until its own
            // onDismiss runs.
            SendTokenSelectSheet(
                tokens = state.availableTokens,
                selectedToken = state.selectedToken,
                colors = colors,
                onSelect = { asset ->
                    vm.selectToken(asset)
                },
                onDismiss = { showTokenSheet = false },
            )
        }

        // ── Fee 档次选择弹窗 ──────────────────────────────────────────
        if (showFeeSheet) {
            // The fee choice is passed around by position in state.feeOptions. selectedFeeIndex
            // and the index given to selectFee both refer to that list.
            SendFeeSelectSheet(
                tiers = state.feeOptions,
                selectedIndex = state.selectedFeeIndex,
                colors = colors,
                onSelect = { idx ->
                    vm.selectFee(idx)
                },
                onDismiss = { showFeeSheet = false },
            )
        }

        // ── 页面主体 ─────────────────────────────────────────────────
        Scaffold(
            topBar = {
                EVMTopBar(
                    title = stringResource(R.string.evm_send_title),
                    colors = colors,
                    onBack = { navController.popBackStack() },
                )
            },
            containerColor = colors.pageBackground,
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                // 收款地址
                SendAddressField(
                    address = state.toAddress,
                    colors = colors,
                    onScanClick = onLaunchScan,
                    onAddressChanged = { vm.setAddress(it) },
                )

                Spacer(modifier = Modifier.height(16.dp))

                // 数量
                val currencySymbol = network?.symbol ?: "ETH"
                // The symbol follows the selected network. For example, a wallet with no matching
                // network config shows "ETH" here.
                SendAmountSection(
                    state = state,
                    currencySymbol = currencySymbol,
                    colors = colors,
                    onAmountChanged = { vm.setAmount(it) },
                    onMaxClick = { vm.setMaxAmount() },
                    onSelectTokenClick = { showTokenSheet = true },
                )

                Spacer(modifier = Modifier.height(16.dp))

                // 网络费
                SendFeeSection(
                    state = state,
                    colors = colors,
                    onSelectFeeClick = { showFeeSheet = true },
                )

                // 字段校验错误提示
                state.fieldError?.let { err ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = err,
                        fontSize = 12.sp,
                        color = colors.textRed,
                    )
                }

                Spacer(modifier = Modifier.weight(1f))
                Spacer(modifier = Modifier.height(24.dp))

                // 确认按钮
                val stepLabel = when (state.step) {
                    // SENDING and CONFIRMING each get their own label. Every other step, including
                    // the initial one, shows the plain confirm text.
                    EVMSendViewModel.SendStep.SENDING -> stringResource(R.string.evm_send_broadcasting)
                    EVMSendViewModel.SendStep.CONFIRMING -> stringResource(R.string.evm_send_confirming)
                    else -> stringResource(R.string.evm_send_confirm)
                }
                // canSend is called during composition, so the enabled state is re-evaluated on
                // each recomposition caused by uiState changes. isLoading covers the same two
                // in-progress steps that get their own labels.
                EVMAccentButton(
                    text = stepLabel,
                    colors = colors,
                    enabled = vm.canSend(),
                    isLoading = state.step == EVMSendViewModel.SendStep.SENDING ||
                            state.step == EVMSendViewModel.SendStep.CONFIRMING,
                    onClick = {
                        if (vm.prepareSend()) {
                            // When prepareSend returns false, the click does nothing here. Any
                            // message for that case comes through uiState, such as fieldError.
                            passwordError = null
                            // Setting authStep to a non-null value is what makes the overlay show.
                            // The first step is whatever beginEvmSensitiveAuth returns for this
                            // context.
                            authStep = beginEvmSensitiveAuth(context)
                        }
                    },
                )

                Spacer(modifier = Modifier.height(24.dp))
            }
        }

        // ── 成功提示 ─────────────────────────────────────────────────
        LaunchedEffect(state.step) {
            // This reruns on every step change but acts only on SUCCESS. It shows a toast, raises
            // home, token detail and history refresh requests on the shared navVm, and then pops
            // this screen off the back stack.
            if (state.step == EVMSendViewModel.SendStep.SUCCESS) {
                Toast.makeText(
                    context,
                    context.getString(R.string.evm_send_confirmed),
                    Toast.LENGTH_LONG,
                ).show()
                // 通知上游刷新
                navVm.requestHomeRefresh()
                navVm.requestTokenDetailRefresh()
                navVm.requestTxHistoryRefresh()
                navController.popBackStack()
            }
        }

        // ── 错误提示 ─────────────────────────────────────────────────
        LaunchedEffect(state.errorMsg) {
            // Keyed on the message itself, so a null value shows nothing. An identical message set
            // twice in a row does not change the key, so no second toast appears.
            state.errorMsg?.let { msg ->
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        }
    }
}

// ── 工具函数 ──────────────────────────────────────────────────────────────────

private fun performSend(context: Context, vm: EVMSendViewModel) {
    // With no active wallet this returns without any toast, and send is never called.
    val wallet = EVMWalletStore.activeWallet ?: return
    // A null key pair from the keychain lookup stops the flow after a short toast, before the view
    // model is touched.
    val kp = EVMKeyHelper.loadKeyPair(context = context, keychainKey = wallet.keychainKey) ?: run {
        Toast.makeText(
            context,
            context.getString(R.string.evm_send_error_key_load),
            Toast.LENGTH_SHORT,
        ).show()
        return
    }
    // The map must hold a "privateKeyHex" entry. If it is missing, the same load-error toast is
    // shown and the method returns.
    val privateKey = kp["privateKeyHex"]?.let {
        Keccak256.hexToBytes(it)
    } ?: run {
        Toast.makeText(
            context,
            context.getString(R.string.evm_send_error_key_load),
            Toast.LENGTH_SHORT,
        ).show()
        return
    }
    // The raw key bytes go only to vm.send. Progress and failure then reach the screen through the
    // step and errorMsg effects above.
    vm.send(privateKeyBytes = privateKey)
}
