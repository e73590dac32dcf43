/*
 * The app's returns to the foreground, as HomeViewModel watches them to reload the home rows: events
 * emits Unit each time the process comes back to STARTED after having been in the background. The
 * first start does not count. Hilt gives one for the whole application. Its PlaybackLifecycleObserver
 * on the process lifecycle (added on the main thread, as SessionAction kind 0 adds it) swallows the
 * first start through the shared skip flag and puts each later one into refreshEvents.
 */
package app.torrent

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.jvm.internal.Ref

class PlayerWindow {
    // A return reaches the collectors there are; one is kept while a collector is still busy.
    val refreshEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: Flow<Unit> = refreshEvents.asSharedFlow()

    init {
        val skip = Ref.BooleanRef().apply { element = true }
        val observer = PlaybackLifecycleObserver(skip, this)
        Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
    }
}
