/*
 * Holds fixed composable lambdas as singleton vals: two vertical spacers for lazy list items and
 * several button labels for row content slots. Each lambda is built once, when the object is first
 * used, and can then be passed as a slot argument any number of times.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.chat.uikit.R

object ComposableSingletonsFragmentDetailScreen {
    /**
     * The LazyItemScope receiver lets this be used directly as the content of a lazy list item;
     * its 12dp height is half that of gapItem.
     */
    internal val smallGapItem: @Composable LazyItemScope.() -> Unit =
        { Spacer(modifier = Modifier.height(12.dp)) }

    internal val gapItem: @Composable LazyItemScope.() -> Unit =
        { Spacer(modifier = Modifier.height(24.dp)) }

    /**
     * The RowScope receiver fits the content slot of Material3 buttons. The label comes from a
     * string resource, so it follows the device locale.
     */
    internal val warehouseButtonLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.fragment_warehouse_title),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }

    /**
     * Lays out a 16dp icon, a 6dp gap, then the text in the row. A null contentDescription lets
     * accessibility services skip the icon and read only the label.
     */
    internal val buyFragmentButtonLabel: @Composable RowScope.() -> Unit =
        {
            Image(
                painter = painterResource(id = R.drawable.chart),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = stringResource(R.string.buy_fragment),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }

    /**
     * Sets an explicit color, so this text ignores the button's content color, unlike the labels
     * above.
     */
    internal val securityCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.action_cancel),
                color = DarkText,
                fontSize = 15.sp,
            )
        }

    /**
     * Uses Bold weight where the warehouse and buy labels use Medium.
     */
    internal val verifyButtonLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.blind_box_verify),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * This is a separate instance with the same content as securityCancelLabel, so editing one does
     * not change the other.
     */
    internal val pinCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.action_cancel),
                color = DarkText,
                fontSize = 15.sp,
            )
        }
}
