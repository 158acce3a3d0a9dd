/*
 * Shared building blocks for the EVM wallet screens, each styled from the EVMColors passed in: a
 * 56 dp top bar with a back button, a bordered rounded card, and a full-width accent button that
 * can show a loading spinner. Screens pass their colour set explicitly; these functions do not
 * read it from the theme themselves.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors

@Composable
fun EVMTopBar(title: String, colors: EVMColors, onBack: () -> Unit, action: (@Composable BoxScope.() -> Unit)? = null) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(colors.pageBackground),
        contentAlignment = Alignment.Center,
    ) {
        // The back button is pinned to the start while the title keeps the box's centre alignment,
        // so the title stays centred whatever the button's width.
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.evm_back),
                tint = colors.textPrimary,
            )
        }
        Text(title, color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        // The action runs in the Box scope, so the caller can place it, for example with
        // Modifier.align(Alignment.CenterEnd). It is drawn last, above the title.
        action?.invoke(this)
    }
}

@Composable
fun EVMCard(colors: EVMColors, content: @Composable ColumnScope.() -> Unit) {
    // Clip comes before background so the fill follows the 12 dp corners. The border uses the same
    // shape so it traces that edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground)
            .border(1.dp, colors.cardBorder, RoundedCornerShape(12.dp)),
        content = content,
    )
}

@Composable
fun EVMAccentButton(
    text: String,
    colors: EVMColors,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    onClick: () -> Unit,
) {
    // The button is disabled while loading, so taps cannot fire onClick during a pending action.
    // The disabled colours apply in both cases.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        shape = RoundedCornerShape(25.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.btnAccentBg,
            contentColor = colors.textOnAccent,
            disabledContainerColor = colors.btnDisabledBg,
            disabledContentColor = colors.btnDisabledText,
        ),
    ) {
        // While loading, a 20 dp spinner replaces the label. A 25 dp corner radius on the 50 dp
        // height makes the ends full half-circles.
        if (isLoading) {
            CircularProgressIndicator(color = colors.textOnAccent, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
        } else {
            Text(text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
