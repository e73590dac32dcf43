/*
 * The rules the player's remote keys rest on: holding a seek key repeats the step on the main
 * looper and the step grows with hold time (10 s, then 30 s after a second); media Play/Pause keys
 * go to their own handler once per press; next/previous episode and seeks pass DeferredPlayer;
 * the track panel lists "off" first among subtitles.
 */
package app.player

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerKeysTest {

    @Test
    fun holdingASeekKeySeeksFaster() {
        val steps = mutableListOf<Long>()
        val tracker = LongPressTracker()
        // The callback records each step it is given and returns true.
        val repeater = LongPressRepeater(tracker, ButtonKey(1, KeyEvent.KEYCODE_DPAD_RIGHT, 0), SystemClock.uptimeMillis()) { step: Long ->
            steps.add(step); true
        }
        // The tracker holds the pending repeater, and clear below is what stops it.
        tracker.pending = repeater
        repeater.schedule()
        // 32 ticks of 50 ms cover 1.6 s; refreshing lastPressTime on each tick stands for the
        // repeats a held key sends.
        repeat(32) {
            repeater.lastPressTime = SystemClock.uptimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // The first step is 10 s, and after more than a second of holding the step has grown to 30
        // s.
        assertEquals(10_000L, steps.first())
        assertTrue(steps.last() == 30_000L)
        tracker.clear()
        val count = steps.size
        // Another second of idling after clear must add no steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(count, steps.size)
    }

    @Test
    fun playAndPauseKeysGoToTheirHandlerOncePerPress() {
        val calls = mutableListOf<Boolean>()
        // The first lambda records the Boolean it is called with, and the trailing lambda records
        // true.
        val handler = MediaKeyHandler({ calls.add(it) }, false) { calls.add(true) }
        fun key(action: Int, code: Int, repeat: Int = 0) =
            handler(androidx.compose.ui.input.key.KeyEvent(KeyEvent(0L, 0L, action, code, repeat)))
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 1))
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE))
        // Down, repeat and up are all consumed, but only the first ACTION_DOWN reaches a handler,
        // and it records false.
        assertEquals(listOf(false), calls)
        // A key that is not a media key is not consumed.
        assertEquals(false, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
    }

    @Test
    fun episodeKeysAndSeeksGoThroughTheDeferredPlayer() {
        val exo = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).setLooper(Looper.getMainLooper()).build()
        val player = DeferredPlayer(exo)
        val calls = mutableListOf<String>()
        player.onSeekToNext = { calls.add("next") }
        player.onSeekToPrevious = { calls.add("previous") }
        // With next unavailable, this call reaches no callback, and the command is reported
        // unavailable.
        player.seekToNext()
        assertEquals(false, player.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT))
        player.nextAvailable = true
        player.previousAvailable = true
        player.seekToNext()
        player.seekToPrevious()
        // Once both flags are set, each call reaches its own callback exactly once.
        assertEquals(listOf("next", "previous"), calls)
        val held = mutableListOf<() -> Any?>()
        // The gate receives the seek as a deferred action, and the test holds it; the cast is
        // needed because the gate's parameter is typed Any?.
        player.seekGate = { action: Any? -> @Suppress("UNCHECKED_CAST") held.add(action as () -> Any?) }
        player.seekTo(10_000L)
        // The seek is held, so the position has not moved.
        assertEquals(0L, exo.currentPosition)
        held.single().invoke()
        // Running the held action performs the seek on the wrapped player.
        assertEquals(10_000L, exo.currentPosition)
        exo.release()
    }

    @Test
    fun subtitlesOffLeadsTheSubtitleSection() {
        val navigator = CursorNavigator(2, 2, 1)
        // With these arguments the panel has an audio section followed by a subtitle section.
        assertEquals(listOf(TrackType.Audio, TrackType.Subtitles), navigator.sections)
        assertEquals(listOf(SubtitlesOff, SubtitleIndex(0), SubtitleIndex(1)), navigator.itemsOf(TrackType.Subtitles))
        // Selecting subtitle 1 puts the cursor on item 2, one past its index, because "off" takes
        // item 0.
        assertEquals(2, navigator.cursorOf(TrackType.Subtitles, PanelSelection(null, 1, null)).itemIndex)
    }
}
