/*
 * Compose building blocks for a wallet's receive screen: a token icon, an asset row, an address
 * card with a QR code and a copy button, and a warning card. An EVMToken and an address string
 * come in from the caller and are only read. EVMTokenIcon looks up its image URL in the background
 * and is reused both in the asset row and over the centre of the QR code. Copying is handed back
 * to the caller through onCopy, and this code only shows the toast afterward. The only state is
 * what each composable remembers for itself, so calls may happen in any order.
 */
package com.chat.uikit.evmwallet.compose

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.uikit.R
import com.chat.uikit.evmwallet.cache.EVMTokenIconProvider
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.model.EVMToken
import com.king.zxing.util.CodeUtils

/**
 * Shows a round token image once EVMTokenIconProvider returns a URL, and a letter badge until
 * then. The badge also stays if no URL is ever found. The size is in dp and also sets the badge
 * letter's font size.
 */
@Composable
fun EVMTokenIcon(
    token: EVMToken,
    size: Int,
    colors: EVMColors
) {
    // Keying on chain and contract resets the URL to null when a different token is shown. This
    // stops the old token's image from showing while the new lookup runs.
    var resolvedUrl by remember(token.chainId, token.contractAddress) {
        mutableStateOf<String?>(null)
    }
    // A key change cancels the running lookup and starts a new one, so a slow earlier result
    // cannot overwrite the current token's URL.
    LaunchedEffect(token.chainId, token.contractAddress) {
        resolvedUrl = EVMTokenIconProvider.resolveIconUrl(token)
    }
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(colors.iconBackground),
        contentAlignment = Alignment.Center
    ) {
        // Copying the delegated state into a local value lets the null check smart-cast it for
        // AsyncImage.
        val url = resolvedUrl
        if (url != null) {
            AsyncImage(
                model = url,
                contentDescription = token.symbol,
                modifier = Modifier.size(size.dp).clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // Fallback: first letter of the symbol until an icon URL is known
            Box(
                modifier = Modifier.fillMaxSize().background(colors.iconOrangeBackground),
                contentAlignment = Alignment.Center
            ) {
                // An empty symbol gives an empty string, leaving a plain coloured circle. The font
                // is 40% of the icon size: 40 gives 16sp and 36 gives 14.4sp.
                Text(
                    text = token.symbol.take(1).uppercase(),
                    color = colors.textAccent,
                    fontSize = (size * 0.4f).sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Shows a labelled card row with the token icon, its symbol and its balance.
 */
@Composable
fun ReceiveAssetSection(
    token: EVMToken,
    colors: EVMColors
) {
    Column {
        Text(
            text = stringResource(R.string.evm_receive_asset_label),
            color = colors.textSecondary,
            fontSize = 13.sp
        )
        Spacer(Modifier.height(8.dp))
        EVMCard(colors = colors) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                EVMTokenIcon(token = token, size = 40, colors = colors)
                Spacer(Modifier.width(12.dp))
                // The weight makes the symbol take all the leftover width, which pushes the
                // balance text to the right edge.
                Text(
                    text = token.symbol,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "${token.balanceDisplay()} ${token.symbol}",
                    color = colors.textPrimary,
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * Shows a labelled card with a QR code of the address, a hint naming the token, and the address in
 * monospace with a copy icon.
 */
@Composable
fun ReceiveAddressSection(
    address: String,
    token: EVMToken,
    colors: EVMColors,
    onCopy: () -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The QR bitmap's pixel size matches the 200dp box on this screen, kept between 128 and 1024.
    // At density 3.0, 200dp is 600px; at 0.5 it would be 100px and is raised to 128; at 6.0 it
    // would be 1200px and is cut to 1024.
    val qrSizePx = with(density) { 200.dp.roundToPx() }.coerceIn(128, 1024)
    Column {
        Text(
            text = stringResource(R.string.evm_receive_address_label),
            color = colors.textSecondary,
            fontSize = 13.sp
        )
        Spacer(Modifier.height(8.dp))
        EVMCard(colors = colors) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(200.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    // A blank address or a failed encoding leaves the QR area empty
                    val qrBitmap = remember(address, qrSizePx) {
                        // Remembering on address and pixel size stops the QR code being encoded
                        // again on every recomposition. The trimmed address is encoded, but the
                        // Text below shows it untrimmed. runCatching turns any encoding exception
                        // into null instead of a crash.
                        if (address.isBlank()) null
                        else runCatching { CodeUtils.createQRCode(address.trim(), qrSizePx, null) }.getOrNull()
                    }
                    if (qrBitmap != null) {
                        // The bitmap is scaled with Fit inside the box, less 8dp of padding, so a
                        // pixel size that differs from the box only scales the image.
                        Image(
                            bitmap = qrBitmap.asImageBitmap(),
                            contentDescription = stringResource(R.string.evm_receive_qr_cd),
                            modifier = Modifier.fillMaxSize().padding(8.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // This white 44dp circle with a 36dp token icon comes after the image in the
                    // Box, so it is drawn on top of the QR code's centre. It is drawn even when
                    // there is no QR code.
                    Box(
                        modifier = Modifier.size(44.dp).clip(CircleShape).background(Color.White),
                        contentAlignment = Alignment.Center
                    ) {
                        EVMTokenIcon(token = token, size = 36, colors = colors)
                    }
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.evm_receive_address_hint, token.symbol),
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets a long address wrap inside the leftover width, so the copy
                    // icon is never pushed off the row.
                    Text(
                        text = address,
                        modifier = Modifier.weight(1f),
                        color = colors.textPrimary,
                        fontSize = 13.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        painter = painterResource(R.mipmap.ic_copy),
                        contentDescription = stringResource(R.string.evm_receive_copy_address),
                        modifier = Modifier.size(18.dp).clickable {
                            // This composable never touches the clipboard itself; it relies on
                            // onCopy. The toast is shown after onCopy returns, whatever the
                            // callback did.
                            onCopy()
                            Toast.makeText(
                                context,
                                context.getString(R.string.evm_wallet_address_copied),
                                Toast.LENGTH_SHORT
                            ).show()
                        },
                        tint = colors.textSecondary
                    )
                }
            }
        }
    }
}

/**
 * Shows one card with two notes split by a divider: a warning icon with a title that names the
 * symbol, and a lightbulb icon with a note about confirming the network.
 */
@Composable
fun ReceiveWarningCard(
    symbol: String,
    colors: EVMColors
) {
    EVMCard(colors = colors) {
        ReceiveWarningRow(
            icon = {
                WarningIconBadge(colors = colors) {
                    Icon(
                        imageVector = Icons.Outlined.Warning,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textAccent
                    )
                }
            },
            title = stringResource(R.string.evm_receive_only_send_title, symbol),
            description = stringResource(R.string.evm_receive_other_asset_warning),
            colors = colors
        )
        EVMDivider(colors = colors)
        ReceiveWarningRow(
            icon = {
                WarningIconBadge(colors = colors) {
                    Icon(
                        imageVector = Icons.Outlined.Lightbulb,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textAccent
                    )
                }
            },
            title = stringResource(R.string.evm_receive_network_confirm_title),
            description = stringResource(R.string.evm_receive_network_confirm_desc),
            colors = colors
        )
    }
}

/**
 * Wraps the given icon in a 32dp orange circle, so both warning rows use the same badge.
 */
@Composable
private fun WarningIconBadge(
    colors: EVMColors,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(colors.iconOrangeBackground),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Top alignment keeps the badge level with the title when the description wraps onto several
 * lines.
 */
@Composable
private fun ReceiveWarningRow(
    icon: @Composable () -> Unit,
    title: String,
    description: String,
    colors: EVMColors
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top
    ) {
        icon()
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                text = title,
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(4.dp))
            // The fixed 18sp line height keeps the spacing between wrapped lines of the
            // description the same.
            Text(
                text = description,
                color = colors.textSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }
}
