/*
 * Shows one marketplace item and runs the escrow purchase dialogs. All data and decisions live in
 * SquareItemDetailViewModel, whose LiveData this screen observes. The item loads for itemNo; a
 * spinner shows while loading with nothing yet to show, an error gets a retry link that calls
 * fetchDetail again, and otherwise the scrollable detail appears. The buy button calls
 * startEscrow, and the view model's flags then bring up the security dialog and the PIN dialog,
 * whose pay button calls placeOrder. One-off results are shown as toasts and cleared on the view
 * model. Message keys map to string resources through detailMessageRes, and any other text is
 * shown as given.
 */
package com.chat.uikit.square.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.uikit.R
import com.chat.uikit.square.model.ConfirmDaysOptions
import com.chat.uikit.square.viewmodel.SquareItemDetailViewModel
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 商品详情：图片、价格、卖家在线状态；担保购买（安全确认 → PIN → 下单）。
 */
@Composable
fun SquareItemDetailScreen(
    itemNo: String,
    viewModel: SquareItemDetailViewModel,
    onBackPress: () -> Unit,
    onChat: (String) -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalSquareColors.current
    // item and error stay null until the view model sets them. The defaults given to the other
    // observers (false, 0) apply until their LiveData has a value.
    val item by viewModel.item.observeAsState()
    val loading by viewModel.loading.observeAsState(false)
    val error by viewModel.error.observeAsState()
    val sellerOnline by viewModel.sellerOnline.observeAsState(false)
    // The value is in seconds; 0 means no known last-online time and picks the plain offline text
    // below.
    val sellerLastOffline by viewModel.sellerLastOffline.observeAsState(0)
    val showSecurityDialog by viewModel.showSecurityDialog.observeAsState(false)
    val showPinDialog by viewModel.showPinDialog.observeAsState(false)
    val ordering by viewModel.ordering.observeAsState(false)
    val orderError by viewModel.orderError.observeAsState()
    val orderSuccess by viewModel.orderSuccess.observeAsState(false)
    val needSetChatPwd by viewModel.needSetChatPwd.observeAsState(false)
    val escrowBlockedMessage by viewModel.escrowBlockedMessage.observeAsState()

    // Keyed on itemNo, so a different item number fetches again while recomposition with the same
    // number does not.
    LaunchedEffect(itemNo) {
        viewModel.fetchDetail(itemNo)
    }
    // Unknown keys fall back to the generic order-failed text rather than showing the raw message.
    // Clearing afterwards resets the value to null, which lets a later identical message show
    // again.
    LaunchedEffect(escrowBlockedMessage) {
        escrowBlockedMessage?.let {
            Toast.makeText(context, context.getString(detailMessageRes(it) ?: R.string.order_failed), Toast.LENGTH_SHORT).show()
            viewModel.clearEscrowBlockedMessage()
        }
    }
    // Clearing the flag after the toast makes the next success a fresh change that shows again.
    LaunchedEffect(orderSuccess) {
        if (orderSuccess) {
            Toast.makeText(context, R.string.square_order_success, Toast.LENGTH_SHORT).show()
            viewModel.clearOrderSuccess()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.pageBackground)
    ) {
        SquareTopBar(stringResource(R.string.square_detail_title), onBackPress, Modifier.background(colors.background).statusBarsPadding())
        // Copied into a local because item is a delegated property, and Kotlin cannot smart-cast
        // it to non-null inside the branches.
        val current = item
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The spinner shows only when nothing is loaded yet. A reload while an item is
                // present keeps the old detail on screen.
                loading && current == null -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center).size(32.dp),
                    color = colors.accentOrange,
                )

                // With no item and no error, let on null renders nothing and the box stays empty.
                current == null -> error?.let { message ->
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // A known key shows its translated text; anything else is the server's own
                        // message.
                        Text(detailMessageRes(message)?.let { stringResource(it) } ?: message, color = colors.textPrimary)
                        Spacer(Modifier.height(12.dp))
                        Text(
                            stringResource(R.string.tap_to_retry),
                            color = colors.accentOrange,
                            modifier = Modifier.clickable { viewModel.fetchDetail(itemNo) },
                        )
                    }
                }

                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One 200dp cropped square per cover URL, scrolling sideways. An empty
                        // list shows no images.
                        items(current.coverUrls) { url ->
                            AsyncImage(
                                model = url,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(200.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(colors.imagePlaceholder),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // "#,##0.##" groups thousands and keeps at most two decimals, so 1234.567
                    // shows "1,234.57" and 2.0 shows "2".
                    Text(
                        "${DecimalFormat("#,##0.##").format(current.price)} ${current.tokenSymbol}",
                        color = colors.accentOrange,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(current.title, color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(8.dp))
                    Text(current.description, color = colors.textPrimary, fontSize = 14.sp)
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.square_detail_category, current.category), color = colors.textSecondary, fontSize = 12.sp)
                    Text(
                        stringResource(R.string.square_detail_confirm_days, ConfirmDaysOptions.labelFor(current.confirmDays)),
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                    )
                    Text(stringResource(R.string.square_item_views, current.viewCount), color = colors.textSecondary, fontSize = 12.sp)
                    // The status line is omitted when the label is empty.
                    if (current.statusLabel.isNotEmpty()) {
                        Text(current.statusLabel, color = colors.textSecondary, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(colors.cardBackground)
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // ifBlank falls back to the seller uid when the name is empty or only
                            // whitespace.
                            Text(current.sellerName.ifBlank { current.sellerUid }, color = colors.textPrimary, fontSize = 15.sp)
                            Text(
                                when {
                                    sellerOnline -> stringResource(R.string.square_seller_online)
                                    sellerLastOffline > 0 -> stringResource(
                                        R.string.square_seller_last_online,
                                        SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(Date(sellerLastOffline * 1000L)),
                                    )
                                    else -> stringResource(R.string.square_seller_offline)
                                },
                                color = if (sellerOnline) colors.accentGreen else colors.textSecondary,
                                fontSize = 12.sp,
                            )
                        }
                        // Passes the seller's uid to onChat, which decides how the chat opens.
                        Text(
                            stringResource(R.string.square_contact_seller),
                            color = colors.accentOrange,
                            modifier = Modifier
                                .clickable { onChat(current.sellerUid) }
                                .padding(8.dp),
                        )
                    }
                }
            }
        }
        // The buy button appears only once an item is loaded. It sits outside the weighted box, so
        // it stays pinned below the scrolling content.
        current?.let {
            Text(
                stringResource(R.string.square_buy),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(colors.accentOrange)
                    .clickable { viewModel.startEscrow(it) }
                    .padding(vertical = 12.dp),
                textAlign = TextAlign.Center,
            )
        }
    }

    // Read again into a stable local so the dialogs below can smart-cast it.
    val current = item
    // Each dialog needs both its view-model flag and a loaded item.
    if (showSecurityDialog && current != null) {
        // Both outside-tap dismissal and Cancel call dismissSecurityDialog. Continue only asks the
        // view model to show the PIN input.
        AlertDialog(
            onDismissRequest = { viewModel.dismissSecurityDialog() },
            title = { Text(stringResource(R.string.square_security_title)) },
            text = {
                Text(stringResource(R.string.square_security_message, DecimalFormat("#,##0.##").format(current.price), current.tokenSymbol))
            },
            confirmButton = {
                TextButton(onClick = { viewModel.showPinInput() }) { Text(stringResource(R.string.square_security_continue)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissSecurityDialog() }) { Text(stringResource(android.R.string.cancel)) }
            },
        )
    }
    if (showPinDialog && current != null) {
        // The pin is remembered inside the if, so it is discarded when the dialog leaves
        // composition and starts empty when reopened.
        var pin by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { viewModel.dismissPinDialog() },
            title = { Text(stringResource(R.string.square_pin_title)) },
            text = {
                Column {
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { pin = it },
                        label = { Text(stringResource(R.string.square_pin_hint)) },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                    // An order error is shown inside the PIN dialog, under the field, so the user
                    // can retry without reopening it.
                    orderError?.let { message ->
                        Spacer(Modifier.height(8.dp))
                        Text(detailMessageRes(message)?.let { stringResource(it) } ?: message, color = Color(0xFFE53935), fontSize = 13.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !ordering && pin.isNotBlank(),
                    onClick = { viewModel.placeOrder(current.itemNo, pin) },
                ) { Text(stringResource(R.string.square_pin_pay)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissPinDialog() }) { Text(stringResource(android.R.string.cancel)) }
            },
        )
    }
    // Shown independently of the item and of the purchase dialogs. Both dismissing and OK clear
    // the flag.
    if (needSetChatPwd) {
        AlertDialog(
            onDismissRequest = { viewModel.clearNeedSetChatPwd() },
            text = { Text(stringResource(R.string.square_need_chat_pwd)) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearNeedSetChatPwd() }) { Text(stringResource(R.string.common_ok)) }
            },
        )
    }
}

/** 视图模型给出的消息键对应的文案；服务端原文返回 null。 */
private fun detailMessageRes(key: String): Int? = when (key) {
    "square_cannot_buy_own" -> R.string.square_cannot_buy_own
    "square_item_off_sale" -> R.string.square_item_off_sale
    "invalid_item_no" -> R.string.invalid_item_no
    "load_failed" -> R.string.load_failed
    "order_failed" -> R.string.order_failed
    else -> null
}
