/*
 * Shows a form for adding a custom EVM network, with a name, an RPC URL, a chain id, a symbol and
 * an explorer, each held in remembered MutableState next to a per-field error and a help-dialog
 * message. Pressing save first runs validate synchronously, which writes the three error states.
 * Only when validate returns true does the screen launch a coroutine that calls saveCustomNetwork.
 * That function hands the same state holders on to VerifyAndAddCustomNetwork, so results and the
 * verifying flag flow back through shared state rather than return values. Editing a checked field
 * clears its error until the next save.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import java.net.URL
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Stateful entry point for the form. Holders made with remember survive recomposition while the
 * screen stays in composition, and the theme is applied first so every child reads the palette
 * chosen by isDark.
 */
@Composable
fun EVMCustomNetworkScreen(
    navController: NavController,
    navVm: EVMNavViewModel,
    isDark: Boolean = false
) {
    EVMWalletTheme(isDark = isDark) {
        // Read inside EVMWalletTheme so the colors match isDark; they are passed explicitly to
        // every child composable below.
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        // All inputs start empty. The holders themselves, not their string values, go to validate
        // and saveCustomNetwork so those functions can read current input and write errors back.
        val name = remember { mutableStateOf("") }
        val rpcUrl = remember { mutableStateOf("") }
        val chainIdStr = remember { mutableStateOf("") }
        val symbol = remember { mutableStateOf("") }
        val explorer = remember { mutableStateOf("") }
        // A null error means the field is valid; a non-null message is drawn under its field and
        // turns that field's border red.
        val nameError = remember { mutableStateOf<String?>(null) }
        val rpcError = remember { mutableStateOf<String?>(null) }
        val chainIdError = remember { mutableStateOf<String?>(null) }
        // In this file isVerifying is only read, for the button label, enabled flag and spinner,
        // and handed to saveCustomNetwork, which is where it can change.
        val isVerifying = remember { mutableStateOf(false) }
        // When this is non-null the help dialog is shown; dismissing it resets it to null, which
        // removes the dialog on the next recomposition.
        val helpMessage = remember { mutableStateOf<String?>(null) }

        // stringResource can only be called during composition, so the help texts are resolved
        // here and captured by the onHelpClick lambdas, which are not composable.
        val helpName = stringResource(R.string.evm_custom_network_help_name)
        val helpRpc = stringResource(R.string.evm_custom_network_help_rpc)
        val helpChainId = stringResource(R.string.evm_custom_network_help_chain_id)
        val helpSymbol = stringResource(R.string.evm_custom_network_help_symbol)
        val helpExplorer = stringResource(R.string.evm_custom_network_help_explorer)

        helpMessage.value?.let { msg ->
            AddTokenHelpDialog(message = msg, colors = colors, onDismiss = { helpMessage.value = null })
        }

        // The back arrow pops the navigation back stack without saving anything typed so far.
        Scaffold(
            topBar = {
                EVMTopBar(
                    title = stringResource(R.string.evm_custom_network_title),
                    colors = colors,
                    onBack = { navController.popBackStack() }
                )
            },
            containerColor = colors.pageBackground
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                // Warning card
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.warnCardBackground)
                        .border(
                            1.dp,
                            colors.textAccent.copy(alpha = 0.3f),
                            RoundedCornerShape(12.dp)
                        )
                        .padding(14.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_info),
                        contentDescription = null,
                        modifier = Modifier
                            .size(18.dp)
                            .padding(top = 1.dp),
                        tint = colors.textAccent
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.evm_custom_network_tip),
                        color = colors.textSecondary,
                        fontSize = 13.sp
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Typing clears nameError at once, so the red border goes on the first keystroke
                // and comes back only if the next save fails validation again.
                NetworkInputField(
                    label = stringResource(R.string.evm_custom_network_name),
                    hint = stringResource(R.string.evm_custom_network_name_hint),
                    value = name.value,
                    onValueChange = { name.value = it; nameError.value = null },
                    colors = colors,
                    error = nameError.value,
                    onHelpClick = { helpMessage.value = helpName }
                )

                Spacer(modifier = Modifier.height(12.dp))

                NetworkInputField(
                    label = stringResource(R.string.evm_custom_network_rpc),
                    hint = stringResource(R.string.evm_custom_network_rpc_hint),
                    value = rpcUrl.value,
                    onValueChange = { rpcUrl.value = it; rpcError.value = null },
                    colors = colors,
                    error = rpcError.value,
                    onHelpClick = { helpMessage.value = helpRpc }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The Number keyboard is only an input-method hint and does not restrict the text.
                // validate still parses it with toLongOrNull, so pasted text such as "0x38" is
                // rejected there.
                NetworkInputField(
                    label = stringResource(R.string.evm_custom_network_chain_id),
                    hint = stringResource(R.string.evm_custom_network_chain_id_hint),
                    value = chainIdStr.value,
                    onValueChange = { chainIdStr.value = it; chainIdError.value = null },
                    colors = colors,
                    error = chainIdError.value,
                    keyboardType = KeyboardType.Number,
                    onHelpClick = { helpMessage.value = helpChainId }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Symbol and explorer have no error state and no validation, so whatever is typed,
                // including an empty string, is passed on as it is.
                NetworkInputField(
                    label = stringResource(R.string.evm_custom_network_symbol),
                    hint = stringResource(R.string.evm_custom_network_symbol_hint),
                    value = symbol.value,
                    onValueChange = { symbol.value = it },
                    colors = colors,
                    onHelpClick = { helpMessage.value = helpSymbol }
                )

                Spacer(modifier = Modifier.height(12.dp))

                NetworkInputField(
                    label = stringResource(R.string.evm_custom_network_explorer),
                    hint = stringResource(R.string.evm_custom_network_explorer_hint),
                    value = explorer.value,
                    onValueChange = { explorer.value = it },
                    colors = colors,
                    onHelpClick = { helpMessage.value = helpExplorer }
                )

                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.evm_custom_network_save_hint),
                    color = colors.textSecondary,
                    fontSize = 12.sp
                )

                Spacer(modifier = Modifier.weight(1f))
                Spacer(modifier = Modifier.height(24.dp))

                // While isVerifying is true the button shows the verifying label and is disabled,
                // so a second tap cannot launch another save while one is running.
                EVMAccentButton(
                    text = if (isVerifying.value)
                        stringResource(R.string.evm_custom_network_verifying)
                    else
                        stringResource(R.string.evm_custom_network_save),
                    colors = colors,
                    enabled = !isVerifying.value,
                    isLoading = isVerifying.value,
                    onClick = {
                        if (!validate(
                                context, name, nameError, rpcUrl, rpcError,
                                chainIdStr, chainIdError
                            )
                        ) return@EVMAccentButton
                        scope.launch {
                            // The coroutine runs in the scope from rememberCoroutineScope, so it
                            // is cancelled if this screen leaves composition before
                            // saveCustomNetwork finishes.
                            saveCustomNetwork(
                                context, navVm, navController,
                                isVerifying, chainIdError, rpcError,
                                rpcUrl, chainIdStr, name, symbol, explorer
                            )
                        }
                    }
                )
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

private fun isValidUrl(url: String): Boolean = try {
    URL(url).let { (it.protocol == "http" || it.protocol == "https") && it.host.isNotBlank() }
} catch (_: Exception) {
    false
}

/**
 * Checks all three fields on every call instead of stopping at the first failure, so each bad
 * field shows its message at once. It returns true only when all three errors end up null.
 */
private fun validate(
    context: Context,
    name: MutableState<String>,
    nameError: MutableState<String?>,
    rpcUrl: MutableState<String>,
    rpcError: MutableState<String?>,
    chainIdStr: MutableState<String>,
    chainIdError: MutableState<String?>
): Boolean {
    // isBlank also rejects a name made only of spaces.
    nameError.value =
        if (name.value.isBlank()) context.getString(R.string.evm_custom_network_error_name) else null
    rpcError.value =
        if (!isValidUrl(rpcUrl.value)) context.getString(R.string.evm_custom_network_error_rpc) else null
    // toLongOrNull does not trim or read hex, so " 56", "0x38" and any value above Long.MAX_VALUE
    // all give null and set the chain-id error; "56" passes.
    chainIdError.value =
        if (chainIdStr.value.toLongOrNull() == null)
            context.getString(R.string.evm_custom_network_error_chain_id)
        else null
    return nameError.value == null && rpcError.value == null && chainIdError.value == null
}

/**
 * Stateless field: the caller owns both value and error and must update value in onValueChange,
 * otherwise typed text is dropped on the next recomposition.
 */
@Composable
private fun NetworkInputField(
    label: String,
    hint: String,
    value: String,
    onValueChange: (String) -> Unit,
    colors: EVMColors,
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    onHelpClick: (() -> Unit)? = null
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(label, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The help icon and its spacer appear only when a callback is given. Every call in
            // this screen passes one.
            if (onHelpClick != null) {
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Outlined.HelpOutline,
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .clickable(onClick = onHelpClick),
                    tint = colors.textSecondary
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Single-line input whose border switches to the error color whenever error is non-null,
        // using the same 10dp shape for clip and border so the two line up.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.cardBackground)
                .border(
                    1.dp,
                    if (error != null) colors.textRed else colors.inputBorder,
                    RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 14.dp, vertical = 14.dp),
            textStyle = TextStyle(color = colors.textPrimary, fontSize = 14.sp),
            cursorBrush = SolidColor(colors.textAccent),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            decorationBox = { innerField ->
                if (value.isEmpty()) {
                    // The hint is drawn only while value is empty and disappears as soon as the
                    // first character is entered.
                    Text(hint, color = colors.textSecondary, fontSize = 14.sp)
                }
                innerField()
            }
        )
        // The error message and its spacer are composed only when error is non-null, so the
        // field's height grows by one line of text while it is invalid.
        if (error != null) {
            Spacer(Modifier.height(4.dp))
            Text(error, color = colors.textRed, fontSize = 12.sp)
        }
    }
}

/** Verifies the RPC endpoint's chain id, then saves and selects the network (see [VerifyAndAddCustomNetwork]). */
private suspend fun saveCustomNetwork(
    context: Context,
    navVm: EVMNavViewModel,
    navController: NavController,
    isVerifying: MutableState<Boolean>,
    chainIdError: MutableState<String?>,
    rpcError: MutableState<String?>,
    rpcUrl: MutableState<String>,
    chainIdStr: MutableState<String>,
    name: MutableState<String>,
    symbol: MutableState<String>,
    explorer: MutableState<String>,
) = coroutineScope {
    // coroutineScope gives the VerifyAndAddCustomNetwork value a child scope through invoke(this)
    // and suspends until all work launched in that scope completes, so a failure there propagates
    // to the coroutine started by the save button.
    VerifyAndAddCustomNetwork(
        context, navVm, navController, isVerifying, chainIdError, rpcError,
        rpcUrl, chainIdStr, name, symbol, explorer
    ).invoke(this)
}
