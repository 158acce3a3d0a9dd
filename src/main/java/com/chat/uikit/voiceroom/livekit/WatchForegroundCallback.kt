/*
 * Keeps a floating voice-room view on the activity in front, and refreshes room members when the
 * app returns to the foreground. Start and stop events keep a shared started-activity count in
 * VoiceRoomSessionHolder. Resume attaches the float to the new activity, and pause detaches it
 * from the old one.
 */
package com.chat.uikit.voiceroom.livekit

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup

class WatchForegroundCallback internal constructor() : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        // 只有在 App 刚从后台回到前台时，才触发一次数据刷新
        val wasBackground = VoiceRoomSessionHolder.startedActivities == 0
        // The count goes from 0 to 1 only when the app comes back from the background. The next
        // activity starts before the previous one stops, so switching activities never triggers a
        // refresh.
        VoiceRoomSessionHolder.startedActivities++
        if (wasBackground && VoiceRoomSessionHolder.state != null && VoiceRoomSessionHolder.room != null) {
            VoiceRoomSessionHolder.refreshMembers()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        VoiceRoomSessionHolder.resumedActivity = activity
        // 只有在已经有房间状态时才进行 View 操作
        if (VoiceRoomSessionHolder.state != null) {
            VoiceRoomSessionHolder.attachFloat(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        VoiceRoomSessionHolder.floatView?.parent?.let { parent ->
            // 仅在 View 确实属于当前 Activity 时才移除
            if (activity.findViewById<ViewGroup>(android.R.id.content) == parent) {
                // saveX = true keeps the horizontal position, so the next attach can restore it.
                VoiceRoomSessionHolder.detachFloat(saveX = true)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamping at zero stops an unmatched stop event from driving the count negative, which
        // would delay the next foreground refresh.
        VoiceRoomSessionHolder.startedActivities = (VoiceRoomSessionHolder.startedActivities - 1).coerceAtLeast(0)
    }

    override fun onActivityDestroyed(activity: Activity) {}
}
