/*
 * Shows a modal bottom sheet where the user types a price on a custom keypad and then confirms or
 * dismisses it. The price is held as a string in state owned by PricePickerBottomSheet. The keypad
 * composables hold no state and only pass key presses back up. Each digit goes through
 * appendPriceKey, which enforces the format. On confirm the text is parsed into a Double. Only a
 * positive value reaches onConfirm; anything else goes to onInvalidPrice. Grid lines come from two
 * parts: each cell draws its own right and bottom edges, and the keypad box draws the top and
 * right outer edges over its cells.
 */
package com.chat.uikit.square.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R

internal val TextPrimary  = Color(0xFF202020)
private val AccentOrange  = Color(0xFFFF7A00)
private val TextSecondary = Color(0xFF929292)
/**
 * Both border modifiers draw their lines in this color.
 */
private val GridLine      = Color(0xFFE8E8E8)
private val KeyBg         = Color.White

/**
 * 定价输入底部面板（价格键盘布局）：
 * - 顶部标题栏：标题 + 关闭按钮
 * - 中部价格区：$ + 输入值
 * - 底部数字键盘：1-9、0、.、隐藏键盘（左侧 3 列）
 * - 右侧竖列：退格 + 确定（橘色）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PricePickerBottomSheet(
    initialPrice: Double?,
    onDismiss: () -> Unit,
    onConfirm: (Double) -> Unit,
    onInvalidPrice: () -> Unit,
) {
    // Keyed on initialPrice, so a new initial value resets the typed text. Whole numbers are shown
    // without a fraction, so 5.0 becomes "5". Other values use the decimal's plain string, so 2.5
    // becomes "2.5" and no exponent form appears. A null price starts empty. This text is not
    // checked by appendPriceKey, so an initial "2.345" refuses any further digit under the
    // two-decimal rule.
    val priceInput = remember(initialPrice) {
        mutableStateOf(
            initialPrice?.let {
                if (it % 1.0 == 0.0) it.toLong().toString() else it.toBigDecimal().toPlainString()
            } ?: ""
        )
    }
    // Skipping the partial state opens the sheet straight to full height, so the whole keypad is
    // visible.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState       = sheetState,
        shape            = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor   = Color.White,
    ) {
        // Navigation bar padding keeps the keypad's bottom row above the system navigation bar.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
        ) {
            // ── 顶部：标题 + 关闭 ──
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.square_publish_price_title),
                        modifier   = Modifier.weight(1f),
                        color      = TextPrimary,
                        fontSize   = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The close icon, the sheet's own dismiss request and the keypad's hide key
                    // all call the same onDismiss.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        tint = TextSecondary,
                        modifier = Modifier
                            .size(24.dp)
                            .clickable { onDismiss() },
                    )
                }

                Spacer(Modifier.height(32.dp))

                // ── 中部：价格显示 ──
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // The currency sign is grey while nothing has been typed, the same as the
                    // hint.
                    Text(
                        "$",
                        color      = if (priceInput.value.isEmpty()) TextSecondary else TextPrimary,
                        fontSize   = 24.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.width(4.dp))
                    // An empty input shows the hint text in place of the number.
                    if (priceInput.value.isEmpty()) {
                        Text(
                            stringResource(R.string.square_publish_price_hint),
                            color    = TextSecondary,
                            fontSize = 28.sp,
                        )
                    } else {
                        Text(
                            priceInput.value,
                            color      = TextPrimary,
                            fontSize   = 32.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                Spacer(Modifier.height(12.dp))

                Text(
                    stringResource(R.string.square_publish_price_tip),
                    modifier = Modifier.fillMaxWidth(),
                    color    = TextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(24.dp))
            }

            // ── 底部键盘 ──
            PriceNumericKeypad(
                onKey = { k -> priceInput.value = appendPriceKey(priceInput.value, k) },
                onDelete = {
                    if (priceInput.value.isNotEmpty()) {
                        // Removes only the last character, for example "12.5" becomes "12." and
                        // "0." becomes "0".
                        priceInput.value = priceInput.value.dropLast(1)
                    }
                },
                onHide = onDismiss,
                onConfirm = {
                    val v = priceInput.value.toDoubleOrNull()
                    if (v != null && v > 0.0) {
                        onConfirm(v)
                    } else {
                        // Reached when the text is empty or when it parses to zero, such as "0" or
                        // "0.".
                        onInvalidPrice()
                    }
                },
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * 键盘布局：左侧 3 列 × 4 行按键（1-9、.、0、隐藏），
 * 右侧一列上下平分为退格键和确定键（橘色）。
 */
@Composable
private fun PriceNumericKeypad(
    onKey: (String) -> Unit,
    onDelete: () -> Unit,
    onHide: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Fixed at 228dp, so each of the four key rows on the left is 57dp tall. The cells draw no top
    // or outer right line, so this box adds those.
    Box(
        Modifier
            .fillMaxWidth()
            .height(228.dp)
            .gridOuterBorder(top = true, end = true)
    ) {
        Row(
            Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
        ) {
            // The 3:1 weights give the digit grid three quarters of the width and the right column
            // one quarter.
            Column(Modifier.weight(3f).fillMaxHeight()) {
                GridKeyRow(Modifier.weight(1f), listOf("1", "2", "3"), onKey)
                GridKeyRow(Modifier.weight(1f), listOf("4", "5", "6"), onKey)
                GridKeyRow(Modifier.weight(1f), listOf("7", "8", "9"), onKey)
                // The last row has no bottom line because it sits on the box's bottom edge.
                GridKeyRow(Modifier.weight(1f), listOf(".", "0", "hide"), onKey, onHide, showBottomBorder = false)
            }
            // The two equal weights split the right column into 114dp halves, one for delete and
            // one for confirm.
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // The bottom line here separates delete from the orange confirm key below it.
                GridKeyCell(
                    Modifier.weight(1f).fillMaxWidth(),
                    showRightBorder = false,
                    showBottomBorder = true,
                    onClick = onDelete,
                ) {
                    Icon(Icons.Default.Backspace, contentDescription = null, tint = TextPrimary, modifier = Modifier.size(18.dp))
                }
                GridKeyCell(
                    Modifier.weight(1f).fillMaxWidth(),
                    showRightBorder = false,
                    showBottomBorder = false,
                    backgroundColor = AccentOrange,
                    onClick = onConfirm,
                ) {
                    Text(stringResource(R.string.common_ok), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

@Composable
private fun GridKeyRow(
    modifier: Modifier = Modifier,
    keys: List<String>,
    onKey: (String) -> Unit,
    onHide: (() -> Unit)? = null,
    showBottomBorder: Boolean = true,
) {
    // Each key gets equal width and the row's full height. Every cell draws a right line, so the
    // third cell's line also divides the grid from the right column.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        keys.forEach { key ->
            val cellModifier = Modifier.weight(1f).fillMaxHeight()
            // "hide" is a marker key. It calls onHide instead of onKey and does nothing when
            // onHide is null.
            when (key) {
                "hide" -> {
                    GridKeyCell(cellModifier, showRightBorder = true, showBottomBorder = showBottomBorder, onClick = { onHide?.invoke() }) {
                        Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = TextPrimary, modifier = Modifier.size(18.dp))
                    }
                }
                else -> {
                    GridKeyCell(cellModifier, showRightBorder = true, showBottomBorder = showBottomBorder, onClick = { onKey(key) }) {
                        Text(key, color = TextPrimary, fontSize = 22.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun GridKeyCell(
    modifier: Modifier = Modifier,
    showRightBorder: Boolean = true,
    showBottomBorder: Boolean = true,
    backgroundColor: Color = KeyBg,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The background comes before the border in the chain, so the lines are drawn over the fill
    // but under the content.
    Box(
        modifier
            .background(backgroundColor)
            .gridCellBorder(
                end = showRightBorder,
                bottom = showBottomBorder,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * The defaults draw only the right and bottom edges, so neighbouring cells share one line instead
 * of doubling it. Each line is inset by half the stroke width so the 1dp line stays inside the
 * cell's bounds.
 */
private fun Modifier.gridCellBorder(
    start: Boolean = false,
    end: Boolean = true,
    top: Boolean = false,
    bottom: Boolean = true,
): Modifier = drawBehind {
    val strokeWidth = 1.dp.toPx()
    if (start) {
        drawLine(GridLine, Offset(strokeWidth / 2f, 0f), Offset(strokeWidth / 2f, size.height), strokeWidth)
    }
    if (end) {
        drawLine(GridLine, Offset(size.width - strokeWidth / 2f, 0f), Offset(size.width - strokeWidth / 2f, size.height), strokeWidth)
    }
    if (top) {
        drawLine(GridLine, Offset(0f, strokeWidth / 2f), Offset(size.width, strokeWidth / 2f), strokeWidth)
    }
    if (bottom) {
        drawLine(GridLine, Offset(0f, size.height - strokeWidth / 2f), Offset(size.width, size.height - strokeWidth / 2f), strokeWidth)
    }
}

/**
 * Drawn after the content, so these lines sit on top of the cells, including the right edge of the
 * orange confirm key.
 */
private fun Modifier.gridOuterBorder(
    top: Boolean = false,
    end: Boolean = false,
): Modifier = drawWithContent {
    drawContent()
    val strokeWidth = 1.dp.toPx()
    if (top) {
        drawLine(GridLine, Offset(0f, strokeWidth / 2f), Offset(size.width, strokeWidth / 2f), strokeWidth)
    }
    if (end) {
        drawLine(GridLine, Offset(size.width - strokeWidth / 2f, 0f), Offset(size.width - strokeWidth / 2f, size.height), strokeWidth)
    }
}

/**
 * Returns the new text for one key press, or the current text unchanged when the key would break
 * the format.
 */
private fun appendPriceKey(current: String, key: String): String {
    if (key == ".") {
        // Only one decimal point is allowed. A leading dot becomes "0.", so "" plus "." gives
        // "0.".
        if (current.contains('.')) return current
        return if (current.isEmpty()) "0." else "$current."
    }
    // Replaces a lone leading zero, so "0" plus "5" gives "5" and "0" plus "0" stays "0".
    if (current == "0" && key != ".") return key
    if (current.contains('.')) {
        val frac = current.substringAfter('.')
        // Allows at most two digits after the point, so "3.14" plus "1" stays "3.14".
        if (frac.length >= 2) return current
    }
    // Caps the total at 10 digits, not counting the point, so "1234567890" refuses another digit.
    if (current.replace(".", "").length >= 10) return current
    return "$current$key"
}
