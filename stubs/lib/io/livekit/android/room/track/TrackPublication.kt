// Stand-in for the LiveKit Android SDK: one published track (the stand-in carries microphones only).
package io.livekit.android.room.track

class TrackPublication internal constructor(val source: Track.Source) {
    @Volatile
    var muted: Boolean = false
        internal set
}
