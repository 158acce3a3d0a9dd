/*
 * Holds a progress value and an integer status for the item named by id, with factories that fix
 * the status code for loading, play, pause and error events.
 */
package com.chat.uikit.view

data class ProgressEvent(val id: String, var progress: Float, val status: Int) {
    init {
        // NaN is replaced with 0 so consumers never see it, but values outside 0 to 1 pass through
        // unchanged.
        if (progress.isNaN()) {
            progress = 0f
        }
    }

    companion object {
        fun loadingEvent(id: String, progress: Float): ProgressEvent {
            return ProgressEvent(id, progress, 0)
        }

        fun playEvent(id: String, progress: Float = 0f): ProgressEvent {
            return ProgressEvent(id, progress, 4)
        }

        fun pauseEvent(id: String, progress: Float = 0f): ProgressEvent {
            return ProgressEvent(id, progress, 5)
        }

        fun errorEvent(id: String): ProgressEvent {
            return ProgressEvent(id, 0f, 6)
        }
    }
}
