/*
 * Renders the add-custom-token form and its help dialog. The form has a network selector, a
 * contract address field with a scan icon and an error line, symbol and name inputs, and a
 * decimals input. The caller supplies every value and receives every edit through callbacks; only
 * the decimals field keeps local text state. Each help icon passes an already-resolved help string
 * to onHelpClick, and the caller can show that string with AddTokenHelpDialog.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Lays out the form top to bottom and keeps no state of its own, so anything typed shows up only
 * after the caller feeds the new value back in. Each help lambda is remembered, keyed on
 * onHelpClick and its message, so the label rows get the same lambda instance across
 * recompositions until one of those changes.
 */
@Composable
fun AddTokenForm(
    selectedNetwork: String,
    contractAddr: String,
    contractError: String?,
    symbol: String,
    name: String,
    decimals: Int,
    colors: EVMColors,
    onNetworkClick: () -> Unit,
    onLaunchScan: () -> Unit,
    onContractChange: (String) -> Unit,
    onSymbolChange: (String) -> Unit,
    onNameChange: (String) -> Unit,
    onDecimalsChange: (Int) -> Unit,
    onHelpClick: (String) -> Unit
) {
    // A null result is handled below by showing the raw selectedNetwork key in place of an icon
    // and display name.
    val network = EVMNetworkConfig.findByStorageKey(selectedNetwork)

    // Pre-load help messages (stringResource must be called in @Composable scope)
    val helpContract = stringResource(R.string.evm_add_token_help_contract)
    val helpSymbol = stringResource(R.string.evm_add_token_help_symbol)
    val helpName = stringResource(R.string.evm_add_token_help_name)
    val helpDecimals = stringResource(R.string.evm_add_token_help_decimals)

    Column {
        Text(
            text = stringResource(R.string.evm_add_token_subtitle),
            fontSize = 13.sp,
            color = colors.textSecondary,
            lineHeight = 18.sp
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Network selector
        Text(
            stringResource(R.string.evm_add_token_select_network),
            fontSize = 14.sp,
            color = colors.textPrimary,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(6.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.cardBackground)
                .border(1.dp, colors.inputBorder, RoundedCornerShape(10.dp))
                .clickable(onClick = onNetworkClick)
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a matching config the row shows the chain icon and display name. Otherwise it
            // shows only the key text, and the chevron stays in both cases.
            if (network != null) {
                EVMChainIcon(network.storageKey, size = 24, colors = colors)
                Spacer(modifier = Modifier.width(10.dp))
                Text(network.displayName, modifier = Modifier.weight(1f), fontSize = 14.sp, color = colors.textPrimary)
            } else {
                Text(selectedNetwork, modifier = Modifier.weight(1f), fontSize = 14.sp, color = colors.textPrimary)
            }
            Icon(painterResource(R.mipmap.ic_chevron_down), null, modifier = Modifier.size(16.dp), tint = colors.textSecondary)
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Contract address
        AddTokenLabelRow(
            stringResource(R.string.evm_add_token_contract_label),
            colors,
            remember(onHelpClick, helpContract) { { onHelpClick(helpContract) } }
        )
        Spacer(modifier = Modifier.height(6.dp))
        // The border turns red whenever contractError is non-null, and the same condition shows
        // the error text under the row. Unlike the network row, this row itself is not clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.cardBackground)
                .border(
                    1.dp,
                    if (contractError != null) colors.textRed else colors.inputBorder,
                    RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The edited text goes to onContractChange unchanged, so any address checks and the
            // contractError they produce come from the caller.
            BasicTextField(
                value = contractAddr,
                onValueChange = onContractChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(fontSize = 14.sp, color = colors.textPrimary),
                singleLine = true,
                cursorBrush = SolidColor(colors.textAccent),
                decorationBox = { innerTextField ->
                    if (contractAddr.isEmpty()) {
                        // The placeholder is drawn under innerTextField only while contractAddr is
                        // empty, so it disappears with the first character.
                        Text(stringResource(R.string.evm_add_token_contract_hint), fontSize = 14.sp, color = colors.textSecondary)
                    }
                    innerTextField()
                }
            )
            // The scan icon is the only tap target in this row; what a scan result does is left to
            // onLaunchScan and the caller.
            Icon(painterResource(R.mipmap.ic_scan_qr), null, modifier = Modifier.size(22.dp).clickable(onClick = onLaunchScan), tint = colors.textSecondary)
        }
        if (contractError != null) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(contractError, fontSize = 12.sp, color = colors.textRed)
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Symbol
        AddTokenInputRow(
            stringResource(R.string.evm_add_token_symbol_label),
            stringResource(R.string.evm_add_token_symbol_hint),
            symbol, colors,
            onSymbolChange,
            remember(onHelpClick, helpSymbol) { { onHelpClick(helpSymbol) } }
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Name
        AddTokenInputRow(
            stringResource(R.string.evm_add_token_name_label),
            stringResource(R.string.evm_add_token_name_hint),
            name, colors,
            onNameChange,
            remember(onHelpClick, helpName) { { onHelpClick(helpName) } }
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Decimals
        AddTokenDecimalsRow(decimals, colors, onDecimalsChange,
            remember(onHelpClick, helpDecimals) { { onHelpClick(helpDecimals) } }
        )
    }
}

/**
 * Shared label row: the label text plus a 16dp help icon whose click area is the icon alone. The
 * contract label and every input row below use it.
 */
@Composable
private fun AddTokenLabelRow(label: String, colors: EVMColors, onHelpClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, fontSize = 14.sp, color = colors.textPrimary, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.width(4.dp))
        Icon(
            Icons.Outlined.HelpOutline, null,
            modifier = Modifier.size(16.dp).clickable(onClick = onHelpClick),
            tint = colors.textSecondary
        )
    }
}

/**
 * Single-line input with a label and a hint placeholder shown while value is empty. Edits go to
 * onValueChange with no filtering, so the caller handles any limits on symbol or name.
 */
@Composable
private fun AddTokenInputRow(
    label: String, hint: String, value: String,
    colors: EVMColors,
    onValueChange: (String) -> Unit, onHelpClick: () -> Unit
) {
    Column {
        AddTokenLabelRow(label, colors, onHelpClick)
        Spacer(modifier = Modifier.height(6.dp))
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.cardBackground)
                .border(1.dp, colors.inputBorder, RoundedCornerShape(10.dp))
                .padding(horizontal = 14.dp, vertical = 14.dp),
            textStyle = TextStyle(fontSize = 14.sp, color = colors.textPrimary),
            singleLine = true,
            cursorBrush = SolidColor(colors.textAccent),
            decorationBox = { innerTextField ->
                if (value.isEmpty()) {
                    Text(hint, fontSize = 14.sp, color = colors.textSecondary)
                }
                innerTextField()
            }
        )
    }
}

@Composable
private fun AddTokenDecimalsRow(decimals: Int, colors: EVMColors, onDecimalsChange: (Int) -> Unit, onHelpClick: () -> Unit) {
    // The typed text is shown only while it still reads as the parent's number (blank standing for
    // 18). Any other value from the parent is shown in its place and drops what was typed. Example:
    // parent moves from 6 to 18, and the field then reads "18".
    val textState = remember { mutableStateOf(decimals.toString()) }
    // Example: the user types "06" while the parent holds 6, so "06".toIntOrNull() is 6, which
    // matches, and "06" stays on screen as typed. A blank text counts as 18, so it stays blank
    // only while the parent also holds 18.
    val shownText = if ((textState.value.toIntOrNull() ?: 18) == decimals) textState.value else decimals.toString()
    Column {
        AddTokenLabelRow(stringResource(R.string.evm_add_token_decimals_label), colors, onHelpClick)
        Spacer(modifier = Modifier.height(6.dp))
        // Remembered with textState and onDecimalsChange as keys, so the same filtering lambda is
        // reused until the callback changes.
        val onValueChange = remember(textState, onDecimalsChange) {
            { input: String ->
                val filtered = input.filter { it.isDigit() }.take(2)
                // Non-digit characters are dropped and only the first two digits are kept. For
                // example, pasting "1a23" leaves "12", which parses to 12.
                val num = filtered.toIntOrNull()
                // Only 0..18 is accepted; the value is written locally and reported at once. Two
                // digits from 19 to 99 match neither branch, so the edit is discarded and the
                // field keeps its previous text. Typing "9" after "1" therefore does nothing.
                if (num != null && num in 0..18) {
                    textState.value = filtered
                    onDecimalsChange(num)
                } else if (filtered.isEmpty()) {
                    // Clearing the field, or entering only non-digits, leaves it blank but reports
                    // 18 upward. That matches the "18" placeholder drawn below.
                    textState.value = ""
                    onDecimalsChange(18)
                }
            }
        }
        // The field shows shownText rather than textState, so a different number set by the parent
        // replaces what was typed on the next recomposition.
        BasicTextField(
            value = shownText,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colors.cardBackground)
                .border(1.dp, colors.inputBorder, RoundedCornerShape(10.dp))
                .padding(horizontal = 14.dp, vertical = 14.dp),
            textStyle = TextStyle(fontSize = 14.sp, color = colors.textPrimary),
            singleLine = true,
            cursorBrush = SolidColor(colors.textAccent),
            decorationBox = { innerTextField ->
                if (shownText.isEmpty()) {
                    // The placeholder is the literal "18", the same value that is reported when
                    // the field is blank.
                    Text("18", fontSize = 14.sp, color = colors.textSecondary)
                }
                innerTextField()
            }
        )
    }
}

// ========== Add Token Help Dialog ==========
@Composable
fun AddTokenHelpDialog(message: String, colors: EVMColors, onDismiss: () -> Unit) {
    // Tapping outside the dialog and pressing the confirm button both call onDismiss. The dialog
    // has no visibility flag of its own, so the caller hides it by no longer composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.evm_confirm), color = colors.textAccent)
            }
        },
        title = {
            Text(stringResource(R.string.evm_add_token_help_title), color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        },
        text = {
            Text(message, fontSize = 14.sp, color = colors.textSecondary)
        },
        containerColor = colors.cardBackground
    )
}
