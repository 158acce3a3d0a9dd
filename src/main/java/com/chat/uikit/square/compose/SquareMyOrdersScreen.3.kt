package com.chat.uikit.square.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.base.config.WKApiConfig
import com.chat.uikit.R
import com.chat.uikit.enity.GuaranteeOrder
import com.chat.uikit.square.model.OrderAction
import com.chat.uikit.square.model.OrderActionsResolver
import com.chat.uikit.square.model.OrderListRole
import java.text.DecimalFormat

// ============================================================================
// UI：单个订单卡片
// ============================================================================

@Composable
private fun MyOrderItemCard(
    order: GuaranteeOrder,
    role: OrderListRole,
    onActionClick: (OrderAction) -> Unit,
) {
    val colors = LocalSquareColors.current

    val counterpartyUid = OrderActionsResolver.counterpartyUid(role, order)
    val rawCounterpartyName = OrderActionsResolver.counterpartyName(role, order)
    // ifBlank, so a whitespace-only name also falls back to the raw uid.
    val counterpartyName = rawCounterpartyName.ifBlank { counterpartyUid }
    // Keyed on the uid alone, so the avatar URL is rebuilt only when the counterparty changes.
    val avatarUrl = remember(counterpartyUid) {
        WKApiConfig.getShowAvatar(counterpartyUid, 1)
    }
    // Groups thousands and keeps at most two decimals, e.g. 1234.567 gives "1,234.57" and 1000
    // gives "1,000". Separators follow the default locale.
    val priceText = remember(order.price) {
        DecimalFormat("#,##0.##").format(order.price)
    }
    val timeText = remember(order.createdAt) {
        formatOrderTime(order.createdAt)
    }

    // Only an empty label falls back; a whitespace-only label is shown as it is.
    val statusText = order.statusLabel.ifEmpty {
        orderStatusFallback(order.status)
    }
    // Status 3 is green, 4 and 6 are muted, and every other code, including unknown ones, is
    // orange.
    val statusColor = when (order.status) {
        3 -> colors.accentGreen
        4, 6 -> colors.textSecondary
        else -> colors.accentOrange
    }

    // Keyed on role and status only, so changes to other order fields never change the buttons.
    val actions = remember(role, order.status) {
        OrderActionsResolver.resolve(role, order.status)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = counterpartyName,
                modifier = Modifier
                    .size(25.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(colors.imagePlaceholder),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = counterpartyName,
                fontSize = 14.sp,
                color = colors.textPrimary,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = statusText,
                fontSize = 12.sp,
                color = statusColor,
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // Always the bundled placeholder, whatever the order holds.
            Image(
                painter = painterResource(R.mipmap.icon_placeholder),
                contentDescription = order.title,
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = order.title,
                    fontSize = 14.sp,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier,
                ) {
                    Text(
                        text = stringResource(R.string.square_order_paid_amount, priceText, ""),
                        fontSize = 12.sp,
                        color = colors.textPrimary,
                        modifier = Modifier.alignByBaseline(),
                    )
                    Text(
                        text = order.tokenSymbol.ifEmpty { "USDT" },
                        fontSize = 10.sp,
                        color = colors.textPrimary,
                        modifier = Modifier
                            .alignByBaseline()
                            .padding(start = 2.dp),
                    )
                }
            }
        }

        // With actions, the time shares the row with the buttons. Without them, it goes on its own
        // line, and only if it is not empty.
        if (actions.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider(
                color = if (colors.isDark) Color(0xFF333333) else Color(0xFFEEEEEE),
            )
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight pushes the buttons to the end even when the time text is empty.
                Text(
                    text = timeText,
                    fontSize = 11.sp,
                    color = colors.textSecondary,
                    modifier = Modifier.weight(1f),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Buttons keep the order the resolver returns, and the primary flag chooses
                    // the filled or outline style.
                    actions.forEach { action ->
                        if (action.primary) {
                            MyOrdersPrimaryButton(
                                text = stringResource(action.labelResId),
                                onClick = { onActionClick(action) },
                            )
                        } else {
                            MyOrdersOutlineButton(
                                text = stringResource(action.labelResId),
                                onClick = { onActionClick(action) },
                            )
                        }
                    }
                }
            }
        } else {
            if (timeText.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = timeText,
                    fontSize = 11.sp,
                    color = colors.textSecondary,
                )
            }
        }
    }
}
