/*
 * Function object returning SystemClock.elapsedRealtime, the milliseconds since boot including
 * deep sleep.
 */
package app.install

import android.os.SystemClock

object ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
