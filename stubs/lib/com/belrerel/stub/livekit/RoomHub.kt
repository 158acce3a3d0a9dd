// Stand-in for the LiveKit server that the io.livekit Room stand-in connects to: rooms live in this process.
// The backend stand-in issues tokens here, grants and revokes publishing, removes participants and sends data
// messages into a room; RoomHub passes every change on to the connected rooms as RoomEvents.
package com.belrerel.stub.livekit

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import java.security.SecureRandom

object RoomHub {
    /** The address the backend hands out as livekit_url. */
    const val URL = "wss://livekit.stub"

    private class Grant(val room: String, val identity: String, val canPublish: Boolean)

    class Peer internal constructor(val room: String, val identity: String, internal val client: Room, var canPublish: Boolean) {
        /** The microphone track once published. */
        var microphone: TrackPublication? = null
            internal set

        /** The microphone's input level; only heard while the track is published and unmuted. */
        var audioLevel: Float = 0f
            internal set

        internal val micOn: Boolean get() = microphone?.muted == false
    }

    private val random = SecureRandom()
    private val grants = HashMap<String, Grant>()
    private val rooms = HashMap<String, MutableList<Peer>>()

    @JvmStatic
    @Synchronized
    fun issueToken(room: String, identity: String, canPublish: Boolean): String {
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        grants[token] = Grant(room, identity, canPublish)
        return token
    }

    @Synchronized
    internal fun join(url: String, token: String, client: Room): Peer {
        require(url == URL) { "could not connect to $url" }
        val grant = grants[token] ?: throw IllegalArgumentException("invalid token")
        val peers = rooms.getOrPut(grant.room) { mutableListOf() }
        // A second connection with the same identity replaces the first, as the server does.
        peers.firstOrNull { it.identity == grant.identity }?.let { drop(it) }
        val peer = Peer(grant.room, grant.identity, client, grant.canPublish)
        for (other in peers) {
            client.addRemote(other)
            val seen = other.client.addRemote(peer)
            other.client.emit(RoomEvent.ParticipantConnected(other.client, seen))
        }
        peers.add(peer)
        return peer
    }

    @Synchronized
    internal fun leave(peer: Peer) {
        if (rooms[peer.room]?.contains(peer) == true) drop(peer)
    }

    @Synchronized
    internal fun setMicrophone(peer: Peer, enabled: Boolean): Boolean {
        if (rooms[peer.room]?.contains(peer) != true) throw IllegalStateException("not connected")
        val track = peer.microphone
        if (enabled) {
            if (!peer.canPublish) throw SecurityException("insufficient permissions to publish")
            if (track == null) {
                val published = TrackPublication(Track.Source.MICROPHONE)
                peer.microphone = published
                forOthers(peer) { it.emit(RoomEvent.TrackPublished(it, published, it.viewOf(peer))) }
            } else if (track.muted) {
                track.muted = false
                forOthers(peer) { it.emit(RoomEvent.TrackUnmuted(it, track, it.viewOf(peer))) }
            }
            if (peer.audioLevel > 0f) speakersChanged(peer.room)
        } else if (track != null && !track.muted) {
            track.muted = true
            forOthers(peer) { it.emit(RoomEvent.TrackMuted(it, track, it.viewOf(peer))) }
            speakersChanged(peer.room)
        }
        return enabled
    }

    /** Grants or revokes publishing; a revoked microphone is muted at once. */
    @JvmStatic
    @Synchronized
    fun setCanPublish(room: String, identity: String, canPublish: Boolean) {
        val peer = find(room, identity) ?: return
        peer.canPublish = canPublish
        if (!canPublish && peer.micOn) {
            val track = peer.microphone!!
            track.muted = true
            rooms[room]?.forEach { it.client.emit(RoomEvent.TrackMuted(it.client, track, it.client.viewOf(peer))) }
            speakersChanged(room)
        }
    }

    /** The device side of a participant's microphone: what it hears, 0 for silence. */
    @JvmStatic
    @Synchronized
    fun setAudioLevel(room: String, identity: String, level: Float) {
        val peer = find(room, identity) ?: return
        peer.audioLevel = level
        speakersChanged(room)
    }

    @JvmStatic
    @Synchronized
    fun isMicOn(room: String, identity: String): Boolean = find(room, identity)?.micOn == true

    @JvmStatic
    @Synchronized
    fun participants(room: String): List<String> = rooms[room].orEmpty().map { it.identity }

    /** A data message from the server to everyone in the room. */
    @JvmStatic
    @Synchronized
    fun sendData(room: String, topic: String, data: ByteArray) {
        rooms[room]?.forEach { it.client.emit(RoomEvent.DataReceived(it.client, data, null, topic)) }
    }

    @JvmStatic
    @Synchronized
    fun removeParticipant(room: String, identity: String) {
        find(room, identity)?.let { drop(it) }
    }

    @JvmStatic
    @Synchronized
    fun closeRoom(room: String) {
        rooms[room]?.toList()?.forEach { drop(it) }
        rooms.remove(room)
    }

    private fun find(room: String, identity: String): Peer? = rooms[room]?.firstOrNull { it.identity == identity }

    private fun drop(peer: Peer) {
        val peers = rooms[peer.room] ?: return
        peers.remove(peer)
        val wasSpeaking = peer.micOn && peer.audioLevel > 0f
        peer.microphone?.muted = true
        for (other in peers) {
            val seen = other.client.removeRemote(peer) ?: continue
            other.client.emit(RoomEvent.ParticipantDisconnected(other.client, seen))
        }
        peer.client.emit(RoomEvent.Disconnected(peer.client, null))
        if (wasSpeaking) speakersChanged(peer.room)
    }

    private fun forOthers(peer: Peer, action: (Room) -> Unit) {
        rooms[peer.room]?.filter { it !== peer }?.forEach { action(it.client) }
    }

    /** Tells every room who is heard now, loudest first. */
    private fun speakersChanged(room: String) {
        val peers = rooms[room] ?: return
        val speaking = peers.filter { it.micOn && it.audioLevel > 0f }.sortedByDescending { it.audioLevel }
        for (p in peers) {
            p.client.emit(RoomEvent.ActiveSpeakersChanged(p.client, speaking.map { p.client.viewOf(it) }))
        }
    }
}
