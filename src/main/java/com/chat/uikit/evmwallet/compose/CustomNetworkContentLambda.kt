package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composer

import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Captures the arguments of the custom network content composable so it can be invoked again
 * with a composer and the recomposition flags.
 */
class CustomNetworkContentLambda(
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val callback: (String) -> Unit,
    val colors: EVMColors,
    val fourthText: String,
    val value: Int,
    val action: () -> Unit,
    val changed: Int,
    val defaultMask: Int
) : (Composer, Int) -> Unit {

    /**
     * Replays customNetworkContentLambda with the captured values. Changed and defaultMask come
     * before the composer and flags, in the order that function declares.
     */
    override fun invoke(composer: Composer, flags: Int) {
        return customNetworkContentLambda(
            firstText, secondText, thirdText, callback, colors, fourthText, value, action,
            changed, defaultMask, composer, flags
        )
    }
}
