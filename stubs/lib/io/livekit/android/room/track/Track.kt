// Stand-in for the LiveKit Android SDK: track sources.
package io.livekit.android.room.track

abstract class Track {
    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE, UNKNOWN }
}
