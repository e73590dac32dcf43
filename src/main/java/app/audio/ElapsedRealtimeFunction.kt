/*
 * Exposes SystemClock.elapsedRealtime as a Function0 through one shared INSTANCE.
 */
package app.audio

import android.os.SystemClock

class ElapsedRealtimeFunction : Function0<Long> {
    companion object {
        val INSTANCE = ElapsedRealtimeFunction()
    }

    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
