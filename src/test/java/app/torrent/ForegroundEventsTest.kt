/*
 * The foreground events HomeViewModel reloads the home rows on (PlayerWindow, the Hilt binding,
 * over its PlaybackLifecycleObserver): the process's first start does not count, each return to
 * STARTED after a stop emits once. The process lifecycle is moved the way the system moves it.
 */
package app.torrent

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ForegroundEventsTest {
    @Test
    fun onlyReturnsToTheForegroundAreEvents() {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val window = PlayerWindow()
        var events = 0
        val job = GlobalScope.launch(Dispatchers.Main.immediate, CoroutineStart.UNDISPATCHED) {
            window.events.collect { events++ }
        }
        shadowOf(Looper.getMainLooper()).idle()
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("the first start", 0, events)

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a return", 1, events)

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("another return", 2, events)
        job.cancel()
    }
}
