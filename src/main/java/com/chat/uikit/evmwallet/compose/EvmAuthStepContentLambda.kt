package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composer
import androidx.fragment.app.FragmentActivity

import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Captures the arguments of the auth step content composable so it can be invoked again
 * with a composer and the recomposition flags.
 */
class EvmAuthStepContentLambda(
    val step: EvmAuthStep,
    val colors: EVMColors,
    val firstText: String,
    val secondText: String,
    val activity: FragmentActivity,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val firstCallback: (String) -> Unit,
    val secondCallback: (String) -> Unit,
    val changed: Int
) : (Composer, Int) -> Unit {

    /**
     * Replays the step content call. This composable takes no default mask, so only changed is
     * passed ahead of the composer and flags.
     */
    override fun invoke(composer: Composer, flags: Int) {
        return evmAuthStepContentLambda(
            step, colors, firstText, secondText, activity, firstAction, secondAction,
            firstCallback, secondCallback, changed, composer, flags
        )
    }
}
