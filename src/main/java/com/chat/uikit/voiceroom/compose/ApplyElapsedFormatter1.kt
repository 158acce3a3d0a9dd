/*
 * Wraps the view model's formatApplyElapsed as an (Int) -> String function, passing each elapsed
 * value straight through.
 */
package com.chat.uikit.voiceroom.compose

import com.chat.uikit.voiceroom.viewmodel.VoiceRoomViewModel

/** 申请计时 */
class ApplyElapsedFormatter1(
    private val viewModel: VoiceRoomViewModel,
) : (Int) -> String {
    override fun invoke(elapsed: Int): String = viewModel.formatApplyElapsed(elapsed)
}
