package com.chat.uikit.voiceroom.livekit

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room

/**
 * Returns only when the room's event flow completes or this coroutine is cancelled.
 */
internal suspend fun observeRoomEvents(created: Room) {
    // A newly published track counts as an open mic only if it is not already muted. Unpublishing
    // and muting both close it. The identity may be null.
    created.events.events.collect { event ->
        when (event) {
            is RoomEvent.ActiveSpeakersChanged -> VoiceRoomSessionHolder.applySpeakers(event.speakers)
            is RoomEvent.ParticipantConnected,
            is RoomEvent.ParticipantDisconnected,
            -> VoiceRoomSessionHolder.refreshMembers()
            is RoomEvent.TrackPublished ->
                VoiceRoomSessionHolder.applyTrackMic(
                    event.participant.identity?.value,
                    event.publication,
                    !event.publication.muted,
                )
            is RoomEvent.TrackUnpublished ->
                VoiceRoomSessionHolder.applyTrackMic(
                    event.participant.identity?.value,
                    event.publication,
                    false,
                )
            is RoomEvent.TrackMuted ->
                VoiceRoomSessionHolder.applyTrackMic(
                    event.participant.identity?.value,
                    event.publication,
                    false,
                )
            is RoomEvent.TrackUnmuted ->
                VoiceRoomSessionHolder.applyTrackMic(
                    event.participant.identity?.value,
                    event.publication,
                    true,
                )
            is RoomEvent.DataReceived ->
                VoiceRoomSessionHolder.onData(event.topic, event.data)
            is RoomEvent.Disconnected -> {
                // Only the first disconnect of a live session triggers a reconnect attempt.
                if (VoiceRoomSessionHolder.acceptingEvents && VoiceRoomSessionHolder.state != null) {
                    // Cleared before reconnectOrEnd so repeat Disconnected events during the
                    // attempt are ignored.
                    VoiceRoomSessionHolder.acceptingEvents = false
                    VoiceRoomSessionHolder.reconnectOrEnd()
                }
            }
            else -> Unit
        }
    }
}
