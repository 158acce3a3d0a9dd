// Stand-in for the LiveKit Android SDK: a room's event stream.
package io.livekit.android.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class EventListenable<T> internal constructor() {
    private val flow = MutableSharedFlow<T>(extraBufferCapacity = 1024)

    val events: SharedFlow<T> get() = flow

    internal fun emit(event: T) {
        flow.tryEmit(event)
    }
}
