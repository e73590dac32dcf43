/*
 * Handles media keys, returning true to consume an event and false to let it pass on. Separate
 * Play and Pause keys go to onKeyPlayPause when it is set. Otherwise they end in onConfirm
 * together with the toggle keys, and reversed decides which of Play or Pause counts.
 */
package app.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent


class MediaKeyHandler(
    val onKeyPlayPause: ((Boolean) -> Unit)?,
    val reversed: Boolean,
    val onConfirm: () -> Unit
) : (KeyEvent) -> Boolean {

    override fun invoke(value: KeyEvent): Boolean {
        val event = value.nativeKeyEvent
        // Отдельные клавиши Play/Pause уходят в свой обработчик, если он задан
        val engaged = when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY -> true
            AndroidKeyEvent.KEYCODE_MEDIA_PAUSE -> false
            else -> null
        }
        if (engaged != null && onKeyPlayPause != null) {
            // Both down and up events are consumed, but the handler fires only on the first down,
            // so a held key does not repeat.
            if (event.action == AndroidKeyEvent.ACTION_DOWN && event.repeatCount == 0) onKeyPlayPause.invoke(engaged)
            return true
        }
        // Play срабатывает, только если reversed == false, Pause — только если true
        val fireOnConfirm = when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_HEADSETHOOK, AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> true
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY -> !reversed
            AndroidKeyEvent.KEYCODE_MEDIA_PAUSE -> reversed
            else -> return false
        }
        // Example: with reversed = true, a Pause key down calls onConfirm, while Play is consumed
        // without any call. Keys outside these four have already returned false.
        if (fireOnConfirm && event.action == AndroidKeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            onConfirm()
        }
        // Key-up events and repeats of handled keys also reach here, so they are consumed without
        // a call.
        return true
    }
}
