package com.chat.uikit.square.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.annotation.StringRes
import com.chat.uikit.R
import com.chat.uikit.square.model.OrderStatusTab

@Composable
private fun MyOrdersTopBar(
    @StringRes titleResId: Int,
    onBack: () -> Unit,
) {
    val colors = LocalSquareColors.current
    // The title is centered across the full bar width, not in the space after the back icon.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The interaction source is remembered so it survives recomposition; with indication =
        // null the back icon shows no ripple, and its touch area is only the 20dp icon.
        val backInteraction = remember { MutableInteractionSource() }
        Icon(
            painter = painterResource(R.drawable.icon_arrow_left),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .align(Alignment.CenterStart)
                .clickable(
                    interactionSource = backInteraction,
                    indication = null,
                    onClick = { onBack() },
                ),
            tint = colors.textPrimary,
        )
        Text(
            text = stringResource(titleResId),
            color = colors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Because the when is used as an expression it must cover every OrderStatusTab, so a new tab won't
 * compile until it gets a label here.
 */
@Composable
private fun orderStatusTabLabel(tab: OrderStatusTab): String = stringResource(
    when (tab) {
        OrderStatusTab.All -> R.string.square_tab_all
        OrderStatusTab.PendingPay -> R.string.square_order_status_0
        OrderStatusTab.PendingDeliver -> R.string.square_order_status_1
        OrderStatusTab.PendingConfirm -> R.string.square_order_status_2
        OrderStatusTab.Completed -> R.string.square_order_status_3
        OrderStatusTab.Cancelled -> R.string.square_order_status_4
        OrderStatusTab.Appealing -> R.string.square_order_status_5
        OrderStatusTab.Refunded -> R.string.square_order_status_6
    },
)

@Composable
private fun MyOrdersTabRow(
    selectedTab: OrderStatusTab,
    onSelect: (OrderStatusTab) -> Unit,
) {
    val colors = LocalSquareColors.current
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Tabs appear in the order of entriesOrdered, not declaration order, and each item uses
        // its tab as identity for selection.
        items(OrderStatusTab.entriesOrdered) { tab ->
            val isSelected = tab == selectedTab
            // Unlike the back icon, tab taps keep the default ripple.
            Column(
                modifier = Modifier
                    .clickable { onSelect(tab) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = orderStatusTabLabel(tab),
                    color = if (isSelected) colors.accent else colors.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                )
                // Only the selected tab gets this 6dp-tall underline, so columns differ in height;
                // LazyRow aligns items to the top by default, which keeps the labels level.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .width(24.dp)
                            .height(2.dp)
                            .background(colors.accent, RoundedCornerShape(1.dp)),
                    )
                }
            }
        }
    }
}
