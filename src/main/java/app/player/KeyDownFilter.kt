/*
 * Filters key events. When the key code matches m1.b_2.d and suppressed is false, the event is
 * consumed. Every other event returns false and is left unhandled.
 */
package app.player

import android.view.KeyEvent

class KeyDownFilter(
    @JvmField val suppressed: Boolean,
    @JvmField val onKey: Function0<Any?>
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        val event: KeyEvent = (o as m1.c_2).a
        val handled: Boolean
        if (m1.b_2.a(t9.a_2.d(event.keyCode), m1.b_2.d) && !suppressed) {
            // Fires on key down only, but consumes both down and up.
            if (m1.d_2.R(event) == 2) {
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
