/*
 * Waits 80 milliseconds, then dismisses the view model's mute tip; it must run inside a coroutine.
 */
package com.chat.uikit.voiceroom.compose

import com.chat.uikit.voiceroom.viewmodel.VoiceRoomViewModel
import kotlinx.coroutines.delay

internal suspend fun dismissMuteTipAfterDelay(viewModel: VoiceRoomViewModel) {
    // Cancelling the coroutine during this delay skips the dismissal.
    delay(80)
    viewModel.dismissMuteTip()
}
