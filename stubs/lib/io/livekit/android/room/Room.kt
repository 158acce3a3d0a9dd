// Stand-in for the LiveKit Android SDK: a room connection, joined in-process through RoomHub.
package io.livekit.android.room

import android.content.Context
import com.belrerel.stub.livekit.RoomHub
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.delay

class Room internal constructor(val context: Context) {
    val events = EventListenable<RoomEvent>()
    val localParticipant = LocalParticipant()
    private val remotes = LinkedHashMap<Participant.Identity, RemoteParticipant>()

    val remoteParticipants: Map<Participant.Identity, RemoteParticipant>
        get() = synchronized(remotes) { LinkedHashMap(remotes) }

    /** Refused unless [url] is the hub's and [token] is one the backend had the hub issue. */
    suspend fun connect(url: String, token: String) {
        // A connection takes a while: the caller resumes later, as over the network.
        delay(50)
        localParticipant.peer = RoomHub.join(url, token, this)
    }

    fun disconnect() {
        val own = localParticipant.peer ?: return
        RoomHub.leave(own)
        localParticipant.peer = null
    }

    internal fun addRemote(peer: RoomHub.Peer): RemoteParticipant = synchronized(remotes) {
        RemoteParticipant(peer).also { remotes[Participant.Identity(peer.identity)] = it }
    }

    internal fun removeRemote(peer: RoomHub.Peer): RemoteParticipant? = synchronized(remotes) {
        remotes.remove(Participant.Identity(peer.identity))
    }

    /** This room's view of [peer]: its local participant or the remote one. */
    internal fun viewOf(peer: RoomHub.Peer): Participant =
        if (localParticipant.peer === peer) localParticipant
        else synchronized(remotes) { remotes[Participant.Identity(peer.identity)] } ?: RemoteParticipant(peer)

    internal fun emit(event: RoomEvent) = events.emit(event)
}
