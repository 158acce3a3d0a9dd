/*
 * Shared Compose building blocks for the EVM wallet screens: chain icons, wallet icons and tags,
 * label/value rows, a security footer and a divider, all styled from a passed-in EVMColors
 * palette. EVMChainIcon resolves a chain key in three stages. It first tries a bundled mipmap from
 * CHAIN_LOCAL_ICONS. Otherwise NetworkChainFallback loads remote images, the network config URL
 * first and then a slug-built URL, and TokenLetterFallback finally draws the key's first letter.
 * Both lookup maps are keyed in lower case, and the key is lowercased before each read. The other
 * composables hold no state and only lay out resources and text.
 */
package com.chat.uikit.evmwallet.compose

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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Fill colour of the letter fallback disc; it is fixed here rather than taken from EVMColors, so
 * it does not follow the theme.
 */
private val CHAIN_BLUE = Color(0xFF638CEC)

/**
 * Maps a lower-case chain key to the slug placed in the remote icon URL. Some slugs differ from
 * their keys, e.g. "bsc" becomes "binance" and "zksync" becomes "zksync-era". A chain missing here
 * gets no slug URL.
 */
private val DEFILLAMA_SLUGS: Map<String, String> = mapOf(
    "ethereum"     to "ethereum",
    "bsc"          to "binance",
    "polygon"      to "polygon",
    "arbitrum"     to "arbitrum",
    "optimism"     to "optimism",
    "avalanche"    to "avalanche",
    "fantom"       to "fantom",
    "base"         to "base",
    "zksync"       to "zksync-era",
    "linea"        to "linea",
    "gnosis"       to "gnosis",
    "cronos"       to "cronos",
    "scroll"       to "scroll",
    "mantle"       to "mantle",
    "blast"        to "blast",
    "polygon zkevm" to "polygon-zkevm",
    "metis"        to "metis",
    "opbnb"        to "opbnb",
    "kava"         to "kava",
    "celo"         to "celo",
    "moonbeam"     to "moonbeam",
)

/**
 * Chains with a bundled icon; a hit here skips all network loading. Only seven chains are listed,
 * so every other chain takes the remote path.
 */
private val CHAIN_LOCAL_ICONS: Map<String, Int> = mapOf(
    "ethereum"  to R.mipmap.ic_eth,
    "bsc"       to R.mipmap.ic_bnb,
    "polygon"   to R.mipmap.ic_chain_polygon,
    "arbitrum"  to R.mipmap.ic_chain_arbitrum,
    "optimism"  to R.mipmap.ic_chain_optimism,
    "avalanche" to R.mipmap.ic_chain_avalanche,
    "fantom"    to R.mipmap.ic_chain_fantom,
)

@Composable
fun EVMChainIcon(chainKey: String, size: Int = 36, colors: EVMColors) {
    // Lowercasing makes the lookup case-insensitive: "Ethereum" and "ETHEREUM" both find ic_eth.
    val localRes = CHAIN_LOCAL_ICONS[chainKey.lowercase()]
    // Keyed on chainKey, so the config search reruns only when the key changes, not on every
    // recomposition. It also runs when a local icon will be used.
    val network: EVMNetwork? = remember(chainKey) { EVMNetworkConfig.findByStorageKey(chainKey) }

    // The circle clip and background frame every stage alike, so a square or transparent image
    // still shows as a disc of the given size.
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(colors.iconBackground),
        contentAlignment = Alignment.Center,
    ) {
        if (localRes != null) {
            Image(
                painter = painterResource(localRes),
                contentDescription = chainKey,
                modifier = Modifier.size(size.dp),
            )
        } else {
            NetworkChainFallback(network = network, chainKey = chainKey, size = size, colors = colors)
        }
    }
}

// Tries each candidate icon URL in turn; once all have failed, shows the first letter instead.
@Composable
private fun NetworkChainFallback(network: EVMNetwork?, chainKey: String, size: Int, colors: EVMColors) {
    // Order sets priority: the network's own non-blank iconUrl first, then the slug URL. Either
    // may be absent, giving zero, one or two candidates.
    val urlCandidates = remember(network, chainKey) {
        buildList {
            network?.iconUrl?.takeIf { it.isNotBlank() }?.let { add(it) }
            DEFILLAMA_SLUGS[chainKey.lowercase()]?.let { slug ->
                add("https://icons.llamao.fi/icons/chains/rsz_$slug.jpg")
            }
        }
    }
    // Index of the candidate being tried. It only grows, and each increase recomposes and selects
    // the next URL.
    var urlIndex by remember { mutableIntStateOf(0) }

    // Also covers the empty list: with no network URL and no slug, index 0 is already past the
    // end, so the letter shows at once.
    if (urlIndex >= urlCandidates.size) {
        TokenLetterFallback(chainKey, size, colors)
        return
    }

    // A load error bumps the index, and the changed model makes the painter request the next
    // candidate.
    val painter = rememberAsyncImagePainter(
        model = urlCandidates[urlIndex],
        onError = { urlIndex++ },
    )
    Image(
        painter = painter,
        contentDescription = chainKey,
        modifier = Modifier.size(size.dp).clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun TokenLetterFallback(symbol: String, size: Int, colors: EVMColors) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CHAIN_BLUE),
        contentAlignment = Alignment.Center,
    ) {
        // Font scales with the icon: at the default size 36 the letter is 14.4sp. An empty symbol
        // gives empty text.
        Text(
            text = symbol.take(1).uppercase(),
            color = Color.White,
            fontSize = (size * 0.4f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun EVMMainWalletTag(colors: EVMColors) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(colors.iconOrangeBackground)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = androidx.compose.ui.res.stringResource(R.string.evm_wallet_main_tag),
            color = colors.textAccent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
fun EVMWalletIcon(isMain: Boolean, colors: EVMColors, size: Int = 44) {
    // Corner radius is a quarter of the size, so the default 44 gives 11dp corners. The glyph
    // below fills 55% of the box, about 24.2dp. Main wallets get the orange background and accent
    // tint.
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size * 0.25f).dp))
            .background(if (isMain) colors.iconOrangeBackground else colors.iconBackground),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.mipmap.ic_wallet),
            contentDescription = null,
            modifier = Modifier.size((size * 0.55f).dp),
            tint = if (isMain) colors.textAccent else colors.textSecondary,
        )
    }
}

@Composable
fun EVMInfoRow(
    label: String,
    value: String,
    colors: EVMColors,
    valueColor: Color = colors.textPrimary,
    maxLines: Int = 2,
    onCopy: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights are relative. Label and value split whatever width the optional spacer and copy
        // icon leave in a 0.35 to 0.55 ratio, so the label gets about 39% and the value about 61%.
        Text(
            text = label,
            color = colors.textSecondary,
            fontSize = 14.sp,
            modifier = Modifier.weight(0.35f),
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(0.55f),
        )
        // The gap and copy icon exist only when onCopy is given. Without them the two texts share
        // the full padded width.
        if (onCopy != null) {
            Spacer(modifier = Modifier.width(8.dp))
            // Only this 16dp icon is clickable, so the tap target is just that size.
            Icon(
                painter = painterResource(R.mipmap.ic_copy),
                contentDescription = androidx.compose.ui.res.stringResource(R.string.evm_copy),
                tint = colors.textSecondary,
                modifier = Modifier
                    .size(16.dp)
                    .clickable { onCopy() },
            )
        }
    }
}

@Composable
fun EVMSecurityFooter(colors: EVMColors) {
    // Two centred lines: a lock icon beside the local-encryption note, then the no-upload note in
    // smaller text.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(R.mipmap.ic_lock),
                contentDescription = null,
                tint = colors.textSecondary,
                modifier = Modifier.size(13.dp),
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = androidx.compose.ui.res.stringResource(R.string.evm_security_local_encrypt),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = androidx.compose.ui.res.stringResource(R.string.evm_security_no_upload),
            color = colors.textSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun EVMDivider(colors: EVMColors, modifier: Modifier = Modifier) {
    // This padding is added after any caller modifier, so the line is always inset 16dp on each
    // side.
    HorizontalDivider(
        modifier = modifier.padding(horizontal = 16.dp),
        thickness = 0.5.dp,
        color = colors.separator,
    )
}
