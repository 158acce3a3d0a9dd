package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composer

import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Captures the arguments of the auth content composable so it can be invoked again
 * with a composer and the recomposition flags.
 */
class EvmAuthContentLambda(
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val flag: Boolean,
    val fifthText: String,
    val colors: EVMColors,
    val firstCallback: (String) -> Unit,
    val secondCallback: (String) -> Unit,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val changed: Int,
    val defaultMask: Int
) : (Composer, Int) -> Unit {

    /**
     * Replays the call with the captured arguments, passing the stored changed and default masks
     * next to the new composer and flags. The argument order must match evmAuthContentLambda's
     * parameters.
     */
    override fun invoke(composer: Composer, flags: Int) {
        return evmAuthContentLambda(
            firstText, secondText, thirdText, fourthText, flag, fifthText, colors,
            firstCallback, secondCallback, firstAction, secondAction, changed, defaultMask, composer, flags
        )
    }
}
