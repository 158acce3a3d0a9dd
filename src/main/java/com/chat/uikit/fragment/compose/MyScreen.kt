/*
 * Renders a vertically scrolling profile page: a header image with the user's avatar, name and
 * account overlaid, then a banner card and titled cards of tappable grid cells. All content and
 * click handlers come in as parameters, and every composable reads its colours from
 * LocalMyScreenColors. MyScreen places the sections top to bottom. The card composables pass each
 * row to GridRow, which lays out the GridItem cells. A copy tap travels up from UserInfoSection to
 * MyScreen, which writes the clipboard, shows a toast and then calls the caller's onCopy.
 */
package com.chat.uikit.fragment.compose

import android.widget.Toast
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.chat.base.ui.components.AvatarView
import com.chat.uikit.R

/**
 * MyScreen keeps no state of its own besides the remembered scroll position. Each section is
 * rebuilt from the parameters on recomposition, so callers change the page by passing new lists.
 * Sections always appear in the order user info, banner, optional square orders, lab, more.
 */
@Composable
fun MyScreen(
    userName: String = "",
    userAccount: String = "",
    channelId: String = "",
    channelType: Byte = 0,
    avatarCacheKey: String = "",
    evmImages: List<Int> = emptyList(),
    personalMenus: List<GridItem> = emptyList(),
    onAvatarClick: () -> Unit = {},
    assetItems: List<GridItem> = emptyList(),
    squareOrderItems: List<GridItem> = emptyList(),
    labItems: List<List<GridItem>> = emptyList(),
    moreItems: List<List<GridItem>> = emptyList(),
    onCopy: (String) -> Unit = {},
) {
    // Clipboard and context are captured here during composition because the copy lambda below
    // runs later from a click, outside composition, where CompositionLocals cannot be read.
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // Colours come from a CompositionLocal rather than parameters, so the nearest provider above
    // this screen themes every section.
    val colors = LocalMyScreenColors.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // Header bg + user info
                Box(modifier = Modifier.fillMaxWidth()) {
                    // Box stacks its children, so this image is drawn first and the column below
                    // is laid over it. FillWidth scales the image to the full width and keeps its
                    // aspect ratio, so the header height varies with screen width.
                    Image(
                        painter = painterResource(R.mipmap.icon_my_bg),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth,
                    )
                    // The 80dp top padding places the user info over the lower part of the header
                    // image instead of below it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 80.dp)
                    ) {
                        // The trailing lambda becomes UserInfoSection's onCopy and receives
                        // userAccount when the copy icon is tapped.
                        UserInfoSection(userName, userAccount, channelId, channelType, avatarCacheKey, onAvatarClick) {
                            // The clipboard write and the toast happen here, before the caller
                            // hears of it. The caller's onCopy is therefore only a notification
                            // and does not need to copy the text again.
                            clipboard.setText(AnnotatedString(it))
                            Toast.makeText(context, context.getString(R.string.wowo_id_copied), Toast.LENGTH_SHORT).show()
                            onCopy(it)
                        }
                        Spacer(Modifier.height(15.dp))

                        // EVM Banner
                        EvmBanner(evmImages)
                        Spacer(Modifier.height(12.dp))

                        // My Square Orders (only show when data is available)
                        if (squareOrderItems.isNotEmpty()) {
                            // Wrapping the list in listOf makes it a single row, so
                            // PropertyFunctionCard draws all square-order items in one four-column
                            // GridRow, and any extra items share that same row.
                            PropertyFunctionCard(
                                title = stringResource(R.string.my_square_orders),
                                rows = listOf(squareOrderItems)
                            )
                            Spacer(Modifier.height(12.dp))
                        }

                        // My Lab
                        PropertyFunctionCard(
                            title = stringResource(R.string.my_lab),
                            rows = labItems
                        )
                        Spacer(Modifier.height(15.dp))

                        // My More
                        MoreFunctionCard(
                            title = stringResource(R.string.my_more),
                            rows = moreItems
                        )
                        Spacer(Modifier.height(20.dp))
                    }
                }
            }
        }
    }
}

/**
 * Lays out the avatar, name and account in one row. It never touches the clipboard itself and only
 * hands the account string to onCopy.
 */
@Composable
private fun UserInfoSection(
    userName: String = "",
    userAccount: String = "",
    channelId: String = "",
    channelType: Byte = 0,
    avatarCacheKey: String = "",
    onAvatarClick: () -> Unit = {},
    onCopy: (String) -> Unit = {},
) {
    val colors = LocalMyScreenColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar via AndroidView
        Card(
            modifier = Modifier
                .size(70.dp)
                .clickable { onAvatarClick() },
            shape = RoundedCornerShape(35.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            // The Card's 35dp corner radius is half its 70dp size, which makes the avatar a
            // circle. The AndroidView factory runs once per view, so setSize is applied only
            // there. The update block runs again on recomposition, so a new channelId, channelType
            // or avatarCacheKey reloads the existing AvatarView.
            AndroidView(
                factory = { ctx ->
                    AvatarView(ctx).apply {
                        setSize(70f)
                        showAvatar(channelId, channelType, avatarCacheKey)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view -> view.showAvatar(channelId, channelType, avatarCacheKey) },
            )
        }

        Spacer(Modifier.width(10.dp))

        Column {
            Text(userName, color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(userAccount, color = colors.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.width(6.dp))
                // Tapping this icon passes the displayed userAccount to onCopy, not the name or
                // channelId.
                Icon(
                    painter = painterResource(R.mipmap.ic_copy),
                    contentDescription = "copy",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { onCopy(userAccount) },
                    tint = colors.iconTint,
                )
            }
        }
    }
}

/**
 * Draws a full-width rounded card in evmBannerBackground, inset 15dp like the other cards. The
 * card has no children.
 */
@Composable
private fun EvmBanner(evmImages: List<Int>) {
    val colors = LocalMyScreenColors.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = colors.evmBannerBackground),
    ) {
    }
}

/**
 * Draws a titled card holding a single GridRow whose column count defaults to 4.
 */
@Composable
private fun SectionCard(
    title: String,
    items: List<GridItem>,
    columns: Int = 4,
) {
    val colors = LocalMyScreenColors.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 11.dp, bottom = 14.dp)
        ) {
            Text(title, color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
            Spacer(Modifier.height(15.dp))

            // Grid rows
            GridRow(items, columns)
        }
    }
}

/**
 * Draws a titled card with one GridRow per inner list, each fixed at four columns. An empty rows
 * list leaves only the title in the card.
 */
@Composable
private fun PropertyFunctionCard(title: String, rows: List<List<GridItem>>) {
    val colors = LocalMyScreenColors.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 11.dp, bottom = 14.dp)
        ) {
            Text(title, color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
            // The spacer comes before each row, so the title-to-first-row gap and every gap
            // between rows are 15dp. After the last row only the card's 14dp bottom padding
            // remains.
            for (row in rows) {
                Spacer(Modifier.height(15.dp))
                GridRow(row, 4)
            }
        }
    }
}

/**
 * Same layout as PropertyFunctionCard, used for the More section. An edit to one of the two does
 * not carry over to the other.
 */
@Composable
private fun MoreFunctionCard(title: String, rows: List<List<GridItem>>) {
    val colors = LocalMyScreenColors.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 11.dp, bottom = 14.dp)
        ) {
            Text(title, color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
            for (row in rows) {
                Spacer(Modifier.height(15.dp))
                GridRow(row, 4)
            }
        }
    }
}

/**
 * Each item gets weight 1f, so the cells share whatever width the unweighted padding spacers
 * leave. Because the weighted cells take all the leftover width, SpaceBetween has no free space to
 * spread. Each cell is 46dp tall and clickable over that whole area.
 */
@Composable
private fun GridRow(items: List<GridItem>, columns: Int) {
    val colors = LocalMyScreenColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        items.forEach { item ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .clickable { item.onClick() },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // An item with neither an imageVector nor an iconRes other than -1 still gets its
                // clickable 46dp cell but draws nothing, not even its label.
                if (item.imageVector != null || item.iconRes != -1) {
                    // imageVector wins when both are set. iconRes is used only when imageVector is
                    // null, and the outer check treats -1 as no resource.
                    if (item.imageVector != null) {
                        Icon(
                            imageVector = item.imageVector,
                            contentDescription = item.label,
                            modifier = Modifier.size(21.dp),
                            tint = colors.textPrimary,
                        )
                    } else {
                        // Crop fills the 21dp square, so a non-square drawable loses its edges.
                        Image(
                            painter = painterResource(item.iconRes),
                            contentDescription = item.label,
                            modifier = Modifier.size(21.dp),
                            contentScale = ContentScale.Crop
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(item.label, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
        // Fill remaining columns with empty spacers
        repeat(columns - items.size) {
            // Worked example: with 3 items and 4 columns, one 70dp spacer is measured first and
            // the three weighted cells split the rest, so partial rows do not stretch their cells
            // across the full width. With more items than columns the count is negative and repeat
            // runs zero times.
            Spacer(Modifier.width(70.dp))
        }
    }
}

/**
 * Draws a list of icon-and-label rows inside one card. Each row is clickable across its full
 * width.
 */
@Composable
private fun PersonalMenuList(menus: List<GridItem>) {
    val colors = LocalMyScreenColors.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // clickable comes before padding, so the ripple and the touch area include the 15dp
            // horizontal and 12dp vertical padding.
            menus.forEachIndexed { index, menu ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { menu.onClick() }
                        .padding(horizontal = 15.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 35dp icon is cropped to fill its square.
                    Image(
                        painter = painterResource(menu.iconRes),
                        contentDescription = menu.label,
                        modifier = Modifier.size(35.dp),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(menu.label, color = colors.textPrimary, fontSize = 14.sp)
                }
                // Dividers go only between rows. With 3 menus they follow indices 0 and 1; a
                // single menu gets none, and an empty list leaves an empty card.
                if (index < menus.size - 1) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp, color = colors.divider
                    )
                }
            }
        }
    }
}
