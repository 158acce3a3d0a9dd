// Stand-in for the LiveKit Android SDK: participants as one room sees them (state kept by RoomHub).
package io.livekit.android.room.participant

import com.belrerel.stub.livekit.RoomHub
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

open class Participant internal constructor(internal var peer: RoomHub.Peer?) {
    @JvmInline
    value class Identity(val value: String)

    val identity: Identity? get() = peer?.let { Identity(it.identity) }

    val audioLevel: Float get() = peer?.audioLevel ?: 0f

    fun getTrackPublication(source: Track.Source): TrackPublication? =
        if (source == Track.Source.MICROPHONE) peer?.microphone else null
}

class LocalParticipant internal constructor() : Participant(null) {
    /** Publishes the microphone the first time, then mutes and unmutes it; refused without publish rights. */
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        val own = peer ?: throw IllegalStateException("not connected")
        return RoomHub.setMicrophone(own, enabled)
    }
}

class RemoteParticipant internal constructor(peer: RoomHub.Peer) : Participant(peer)
