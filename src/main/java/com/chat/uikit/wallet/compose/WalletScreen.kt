/*
 * Lays out the wallet tab as one vertically scrolling column fed by four LiveData streams of the
 * view model. The column holds the total from the overview, an optional error line, a row of five
 * action buttons wired to the caller's callbacks, the overview's assets and the token list. Asset
 * and token rows both go through CoinRow, which draws the icon, symbol and subtitle and leaves the
 * right-hand column to the caller. USD figures use two decimals and coin amounts four, while
 * changeText and changeColor give each 24h change its sign and colour. Every piece reads its
 * colours from LocalWalletColors.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.enity.WalletAsset
import com.chat.uikit.enity.WalletToken
import com.chat.uikit.wallet.viewmodel.WalletViewModel
import java.text.DecimalFormat

/**
 * Grouped thousands with exactly two decimals, e.g. 1234.5 formats as 1,234.50; used for USD
 * values, prices and percentages.
 */
private val usdFormat = DecimalFormat("#,##0.00")
/**
 * Four decimals for coin amounts, e.g. 0.5 formats as 0.5000 and 12345.678 as 12,345.6780.
 */
private val amountFormat = DecimalFormat("#,##0.0000")

/** "+1.50%" / "-2.50%"; zero keeps the plus sign, as the asset list always did. */
internal fun changeText(change: Double) = (if (change >= 0) "+" else "") + usdFormat.format(change) + "%"

/**
 * Wallet tab: total value, the five actions, the user's assets and the tradable tokens. The host loads
 * the data ([WalletViewModel.fetchData]) on every resume.
 */
@Composable
fun WalletScreen(
    viewModel: WalletViewModel,
    onSend: () -> Unit = {},
    onReceive: () -> Unit = {},
    onHistory: () -> Unit = {},
    onComingSoon: () -> Unit = {},
    onEvm: () -> Unit = {},
) {
    val colors = LocalWalletColors.current
    // Each LiveData gets an initial value so the first frame draws before any data arrives: no
    // overview (total 0.00, no asset rows), no tokens, not loading and no error.
    val overview by viewModel.overview.observeAsState(null)
    val tokens by viewModel.tokens.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(false)
    val error by viewModel.error.observeAsState(null)

    // verticalScroll on the outer column scrolls the whole page, so the asset and token lists are
    // plain forEach loops and every row is composed at once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.pageBackground)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState()),
    ) {
        Text(
            stringResource(R.string.wallet_title),
            modifier = Modifier.padding(16.dp),
            color = colors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // A null overview shows $0.00 rather than a placeholder; the spinner drawn beside the
        // amount while loading is what sets the first load apart from an empty wallet.
        BalanceCard(overview?.totalValueUsd ?: 0.0, loading)
        // The red error line appears only while the view model holds a non-null error, between the
        // card and the action row.
        error?.let {
            Text(it, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = colors.textRed, fontSize = 13.sp)
        }
        // SpaceBetween spreads the five buttons over the full width with the outer two at the
        // edges, while each button sizes to its own label.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            ActionButton(stringResource(R.string.wallet_send), onSend)
            ActionButton(stringResource(R.string.wallet_receive), onReceive)
            ActionButton(stringResource(R.string.wallet_history), onHistory)
            ActionButton(stringResource(R.string.wallet_evm), onEvm)
            // The last button, labelled "more", goes to onComingSoon.
            ActionButton(stringResource(R.string.wallet_more), onComingSoon)
        }
        SectionTitle(stringResource(R.string.wallet_assets))
        // Without an overview the assets section keeps its title but has no rows.
        overview?.assets?.forEach { AssetRow(it) }
        SectionTitle(stringResource(R.string.wallet_tokens))
        // Tokens come from their own stream, so they can show while the overview is still null.
        tokens.forEach { TokenRow(it) }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun BalanceCard(totalValueUsd: Double, loading: Boolean) {
    val colors = LocalWalletColors.current
    // Padding before background insets the gradient card 16dp from the screen edges; the padding
    // after it is the space inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(
                Brush.horizontalGradient(listOf(colors.balanceCardGradientStart, colors.balanceCardGradientEnd)),
                RoundedCornerShape(16.dp),
            )
            .padding(20.dp),
    ) {
        Text(stringResource(R.string.wallet_total_assets), color = colors.cardOverlaySecondary, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dollar sign is prepended to the formatted total, e.g. 1234.5 shows as $1,234.50.
            Text("$" + usdFormat.format(totalValueUsd), color = colors.cardOverlayText, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // The spinner is added after the amount, so the amount stays visible alongside it
            // while loading.
            if (loading) {
                Spacer(Modifier.width(12.dp))
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.cardOverlayText, strokeWidth = 2.dp)
            }
        }
    }
}

@Composable
private fun ActionButton(label: String, onClick: () -> Unit) {
    val colors = LocalWalletColors.current
    // Background and border share the same 20dp shape; clickable comes before the inner padding,
    // so the padding is part of the tap area.
    Box(
        modifier = Modifier
            .background(colors.actionButtonBackground, RoundedCornerShape(20.dp))
            .border(1.dp, colors.actionButtonBorder, RoundedCornerShape(20.dp))
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = colors.textPrimary, fontSize = 13.sp)
    }
}

@Composable
private fun SectionTitle(title: String) {
    val colors = LocalWalletColors.current
    Text(
        title,
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 8.dp),
        color = colors.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun CoinIcon(symbol: String) {
    val colors = LocalWalletColors.current
    // A 36dp circle showing the symbol's first character, e.g. BTC shows B; an empty symbol leaves
    // the circle blank.
    Box(
        modifier = Modifier
            .size(36.dp)
            .background(colors.coinIconBackground, CircleShape)
            .border(1.dp, colors.divider, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(symbol.take(1), color = colors.textPrimary, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun changeColor(change: Double): Color {
    val colors = LocalWalletColors.current
    // Zero falls to the secondary colour, while changeText still gives it a plus sign, so 0.0
    // shows as +0.00% in the neutral colour.
    return when {
        change > 0 -> colors.textGreen
        change < 0 -> colors.textRed
        else -> colors.textSecondary
    }
}

@Composable
private fun AssetRow(asset: WalletAsset) {
    val colors = LocalWalletColors.current
    // The subtitle is the asset's network. The right column holds the balance with its symbol, the
    // USD value, the 24h change and, when positive, the frozen amount.
    CoinRow(asset.tokenSymbol, asset.tokenNetwork) {
        // For example, a balance of 1.5 with symbol ETH reads 1.5000 ETH.
        Text(amountFormat.format(asset.balance) + " " + asset.tokenSymbol, color = colors.textPrimary, fontSize = 15.sp)
        Text("$" + usdFormat.format(asset.valueUsd), color = colors.textSecondary, fontSize = 12.sp)
        Text(changeText(asset.change24h), color = changeColor(asset.change24h), fontSize = 12.sp)
        // The frozen line is shown only when frozenAmount is above zero; zero or a negative amount
        // hides it.
        if (asset.frozenAmount > 0) {
            Text(
                stringResource(R.string.wallet_frozen, amountFormat.format(asset.frozenAmount)),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun TokenRow(token: WalletToken) {
    val colors = LocalWalletColors.current
    // The subtitle joins the full name and every network, e.g. name X with networks A and B reads
    // "X · A, B"; a token with no networks reads "X · ".
    CoinRow(token.symbol, token.fullName + " · " + token.networks.joinToString(", ") { it.network }) {
        Text("$" + usdFormat.format(token.priceUsd), color = colors.textPrimary, fontSize = 15.sp)
        Text(changeText(token.change24h), color = changeColor(token.change24h), fontSize = 12.sp)
    }
}

/** One coin in a list: its icon, symbol and [subtitle], and the [values] at the end. */
@Composable
private fun CoinRow(symbol: String, subtitle: String, values: @Composable ColumnScope.() -> Unit) {
    val colors = LocalWalletColors.current
    // The surface colour sits on the outer column, so the divider under each row is drawn over the
    // same background.
    Column(Modifier.background(colors.surfaceBackground)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CoinIcon(symbol)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the symbol and subtitle all the width left after the icon and the
            // values column, which pushes the values to the end.
            Column(Modifier.weight(1f)) {
                Text(symbol, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = colors.textSecondary, fontSize = 12.sp)
            }
            // values runs inside this end-aligned ColumnScope, so each Text it emits becomes one
            // right-aligned line.
            Column(horizontalAlignment = Alignment.End, content = values)
        }
        HorizontalDivider(color = colors.divider)
    }
}
