// Stand-in for the LiveKit Android SDK (io.livekit:livekit-android, which needs WebRTC's native libraries):
// only the members the voice room calls. Rooms connect in-process to com.belrerel.stub.livekit.RoomHub.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context): Room = Room(appContext.applicationContext)
}
