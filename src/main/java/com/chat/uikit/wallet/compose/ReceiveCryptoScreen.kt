/*
 * Renders the screen for receiving USDT. It observes three LiveData streams from the view model
 * (the networks, a loading flag and an error text) and starts one load when the screen first
 * enters composition. The chosen network is held as a local index that flows down, clamped to the
 * list bounds, and is written back through callbacks. The selector row opens a modal bottom sheet,
 * and picking a row there writes the same index and closes the sheet. The body shows a spinner, an
 * error or empty message, or the content built for the chosen network's address.
 */
package com.chat.uikit.wallet.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.enity.ReceiveUsdtNetworkDisplay
import com.chat.uikit.wallet.viewmodel.ReceiveCryptoViewModel
import com.king.zxing.util.CodeUtils

// ==================== Colors ====================
internal val DarkText = Color(0xFF202020)
internal val LightGray = Color(0xFF929292)
private val BorderColor = Color(0xFFE8E8E8)
internal val SelectedBg = Color(0xFFE8F0FE)
internal val SelectedCheck = Color(0xFF1A73E8)

/** Map network name to local coin icon drawable. Unmatched networks use mipmap/ic_usdt. */
internal val NETWORK_ICONS = mapOf(
    "TRC20" to R.drawable.ic_usdt_trc20,
    "ERC20" to R.drawable.ic_erc20,
    "BEP20" to R.drawable.ic_bep20,
)

/**
 * Receive USDT screen:
 * - Network selector with icon + label
 * - QR code for selected network address
 * - Recipient address + Copy button
 * - Important notes: network-specific warning, "only send USDT"
 */
@Composable
fun ReceiveCryptoScreen(
    viewModel: ReceiveCryptoViewModel,
    onBack: () -> Unit = {},
) {
    // When a LiveData has no value yet, these defaults apply. An empty list with loading false
    // therefore takes the empty-state branch below until the view model emits.
    val networks by viewModel.networks.observeAsState(emptyList())
    val loading by viewModel.loading.observeAsState(false)
    val loadError by viewModel.error.observeAsState<String?>(null)

    // The Unit key makes load run once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.load()
    }

    // This is remember rather than rememberSaveable, so the selection survives recomposition but
    // resets to 0 when the composition is recreated.
    var selectedIndex by remember { mutableIntStateOf(0) }
    // The effect re-runs whenever the emitted list differs. If the list shrinks from 3 items to 2
    // while index 2 is chosen, the index is reset to 0. A non-empty list that still contains the
    // index keeps the user's choice.
    LaunchedEffect(networks) {
        if (networks.isNotEmpty() && selectedIndex >= networks.size) selectedIndex = 0
    }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding(),
    ) {
        WalletTopBar(stringResource(R.string.receive_crypto_title_usdt), DarkText, onBack)

        // The spinner only replaces the body when there is nothing to show yet. A reload that sets
        // loading while networks are present leaves the content visible.
        if (loading && networks.isEmpty()) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (networks.isEmpty()) {
            Box(
                Modifier.fillMaxWidth().weight(1f).padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = loadError ?: stringResource(R.string.no_data),
                    color = LightGray,
                    fontSize = 14.sp,
                )
            }
        } else {
            // This guards the frame between a list change and the reset effect above. With index 2
            // and a 2-item list, coerceIn yields 1, so networks[...] cannot go out of bounds.
            // lastIndex is at least 0 because this branch requires a non-empty list.
            val safeIndex = selectedIndex.coerceIn(0, networks.lastIndex)
            val current = networks[safeIndex]
            // This state is remembered inside the non-empty branch. If the list becomes empty, the
            // branch leaves composition and the flag is discarded, so the sheet comes back closed.
            var showNetworkPicker by remember { mutableStateOf(false) }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                ReceiveCryptoContentBody(
                    networks = networks,
                    selectedIndex = safeIndex,
                    onSelectIndex = { selectedIndex = it },
                    currentNetwork = current,
                    clipboardManager = clipboardManager,
                    context = context,
                    onNetworkClick = { showNetworkPicker = true },
                )
            }
            // The sheet is composed only while the flag is set. Choosing a row writes the new
            // index and clears the flag in one callback.
            if (showNetworkPicker) {
                NetworkPickerBottomSheet(
                    networks = networks,
                    selectedIndex = safeIndex,
                    onSelect = {
                        selectedIndex = it
                        showNetworkPicker = false
                    },
                    onDismiss = { showNetworkPicker = false },
                )
            }
        }
    }
}

/**
 * Emits its children directly into the caller's scrolling Column, so the spacers and blocks stack
 * vertically there. Every value it shows comes from currentNetwork, which the caller has already
 * clamped.
 */
@Composable
private fun ReceiveCryptoContentBody(
    networks: List<ReceiveUsdtNetworkDisplay>,
    selectedIndex: Int,
    onSelectIndex: (Int) -> Unit,
    currentNetwork: ReceiveUsdtNetworkDisplay,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    context: Context,
    onNetworkClick: () -> Unit = {},
) {
    Spacer(Modifier.height(8.dp))
    Text(stringResource(R.string.select_network), color = DarkText, fontSize = 14.sp)
    Spacer(Modifier.height(8.dp))
    ReceiveNetworkSelector(network = currentNetwork, onClick = onNetworkClick)
    Spacer(Modifier.height(24.dp))
    // QR code bitmap (recreated when address or size changes)
    val qrSizePx = with(LocalDensity.current) { 200.dp.roundToPx() }.coerceIn(128, 1024)
    val qrAddress = currentNetwork.address
    // The bitmap is rebuilt only when the address or pixel size changes, not on every
    // recomposition. It encodes the trimmed address, while the text and copy action below use the
    // address as given.
    val qrBitmap = remember(qrAddress, qrSizePx) {
        val addr = qrAddress.trim()
        if (addr.isEmpty()) {
            null
        } else {
            // runCatching turns any exception from the encoder into null, so a failed encode shows
            // the placeholder instead of crashing the screen.
            runCatching { CodeUtils.createQRCode(addr, qrSizePx, null) }.getOrNull()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF8F8F8))
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The 200dp frame matches the size the bitmap was generated for. The 8dp padding with
        // ContentScale.Fit scales the image down to fit inside the border.
        Box(
            modifier = Modifier
                .size(200.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            if (qrBitmap != null) {
                Image(
                    bitmap = qrBitmap.asImageBitmap(),
                    contentDescription = stringResource(R.string.receive_crypto_qr_cd),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // This placeholder is reached when the address is blank after trimming or when QR
                // creation threw.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("\uD83D\uDCF1", fontSize = 48.sp)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.receive_crypto_qr_placeholder),
                        color = LightGray,
                        fontSize = 14.sp,
                    )
                }
            }
        }
    }
    Spacer(Modifier.height(20.dp))
    Text(stringResource(R.string.send_crypto_recipient_address), color = DarkText, fontSize = 14.sp)
    Spacer(Modifier.height(8.dp))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, BorderColor, RoundedCornerShape(12.dp))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The full address is shown without trimming or truncation and wraps across lines as
        // needed.
        Text(
            currentNetwork.address,
            color = LightGray,
            fontSize = 14.sp,
            letterSpacing = 0.5.sp,
        )
    }
    Spacer(Modifier.height(20.dp))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .border(1.5.dp, DarkText, RoundedCornerShape(24.dp))
            .clickable {
                // The untrimmed address is copied. The toast text uses context.getString because
                // stringResource is composable and cannot be called inside this click lambda.
                clipboardManager.setText(AnnotatedString(currentNetwork.address))
                Toast.makeText(
                    context,
                    context.getString(R.string.receive_crypto_address_copied),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            stringResource(R.string.receive_crypto_copy_address),
            color = DarkText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    Spacer(Modifier.height(20.dp))
    Row(verticalAlignment = Alignment.Top) {
        Text("\u24D8", color = LightGray, fontSize = 14.sp)
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.receive_crypto_important_title),
            color = DarkText,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
    Spacer(Modifier.height(6.dp))
    Column(Modifier.padding(start = 20.dp)) {
        // The network hint string is formatted with the network's fullLabel as its argument, so
        // the warning names the selected network.
        Text(
            "\u2022 ${stringResource(R.string.receive_crypto_network_hint, currentNetwork.fullLabel)}",
            color = LightGray,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "\u2022 ${stringResource(R.string.receive_crypto_usdt_only_warning)}",
            color = LightGray,
            fontSize = 13.sp,
        )
    }
    Spacer(Modifier.height(24.dp))
}

/** Network selector that opens a bottom sheet. */
@Composable
private fun ReceiveNetworkSelector(
    network: ReceiveUsdtNetworkDisplay,
    onClick: () -> Unit,
) {
    // clip comes before clickable so the ripple stays inside the rounded shape. padding comes
    // after it, so the padded area is also part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, BorderColor, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color(0xFFF0F0F0)),
            contentAlignment = Alignment.Center,
        ) {
            // The lookup matches the name exactly, case included. A name such as "trc20" or "SOL"
            // has no entry and falls back to the generic mipmap icon.
            val coinIcon = NETWORK_ICONS[network.name]
            if (coinIcon != null) {
                Image(
                    painter = painterResource(coinIcon),
                    contentDescription = network.name,
                )
            } else {
                Image(
                    painter = painterResource(R.mipmap.ic_usdt),
                    contentDescription = "T",
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(network.name, color = DarkText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(network.fullLabel, color = LightGray, fontSize = 13.sp)
        }
        Icon(
            Icons.Filled.KeyboardArrowDown,
            stringResource(R.string.select_network),
            modifier = Modifier.size(24.dp),
            tint = DarkText,
        )
    }
}

/** Bottom sheet for selecting a network. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NetworkPickerBottomSheet(
    networks: List<ReceiveUsdtNetworkDisplay>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping
    // halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe-down or a tap outside calls onDismiss. That only closes the sheet and keeps the
    // current selection.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = Color.White,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
        ) {
            Text(
                text = stringResource(R.string.select_network),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, bottom = 16.dp),
                color = DarkText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // Each row is 64dp, so the 400dp cap shows six full rows (384dp) before the list
            // scrolls.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp),
            ) {
                itemsIndexed(networks) { index, network ->
                    val isSelected = index == selectedIndex
                    // The outer 16dp padding comes before clip, so it acts as a margin outside the
                    // highlight. The highlight and ripple follow the rounded clip, and the inner
                    // 12dp padding sits inside the clickable area.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(64.dp)
                            .padding(horizontal = 16.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .then(
                                if (isSelected) Modifier.background(SelectedBg)
                                else Modifier,
                            )
                            .clickable { onSelect(index) }
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(Color(0xFFF0F0F0)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon logic matches the selector row: an exact name match, with
                            // the generic mipmap for any other name.
                            val coinIcon = NETWORK_ICONS[network.name]
                            if (coinIcon != null) {
                                Image(
                                    painter = painterResource(coinIcon),
                                    contentDescription = network.name,
                                )
                            } else {
                                Image(
                                    painter = painterResource(R.mipmap.ic_usdt),
                                    contentDescription = "T",
                                )
                            }
                        }
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = network.name,
                                color = DarkText,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(
                                text = network.fullLabel,
                                color = LightGray,
                                fontSize = 13.sp,
                            )
                        }
                        // selectedIndex is the clamped index from the screen, so within the list's
                        // bounds exactly one row shows the check badge.
                        if (isSelected) {
                            Box(
                                Modifier
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(SelectedCheck),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("\u2713", color = Color.White, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
            // Cancel uses the same callback as dismissing the sheet, so it closes without changing
            // the selection.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
            ) {
                Text(
                    text = stringResource(R.string.common_cancel),
                    color = DarkText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
