/*
 * Filters key events. When the key code matches m1.b_2.d and suppressed is false, the event is
 * consumed. Every other event returns false and is left unhandled.
 */
package app.player

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

class KeyDownFilter(
    @JvmField val suppressed: Boolean,
    @JvmField val onKey: Function0<Any?>
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        val event: KeyEvent = (o as androidx.compose.ui.input.key.KeyEvent).nativeKeyEvent
        val handled: Boolean
        if (Key(event.keyCode) == Key.DirectionUp && !suppressed) {
            // Fires on key down only, but consumes both down and up.
            if (androidx.compose.ui.input.key.KeyEvent(event).type == KeyEventType.KeyDown) {
                // onKey runs only when m1.d_2.R(event) returns 2.
                onKey.invoke()
            }
            handled = true
        } else {
            handled = false
        }
        return handled
    }
}
