/*
 * Adapts Platform to Android. Clock readings come from System and SystemClock, and log messages go to logcat
 * at the matching priority, with the throwable attached only when one is given.
 */
package org.tordelor.common.platform

import android.os.SystemClock
import android.util.Log
import nb.LogLevel

internal class AndroidPlatform : Platform {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Counts from boot including deep sleep, so values keep advancing while the device sleeps.
     */
    override fun nanoTime(): Long = SystemClock.elapsedRealtimeNanos()

    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    override fun log(level: LogLevel, tag: String?, msg: String, err: Throwable?) {
        when (level) {
            // Messages of the lowest level are not written to logcat.
            LogLevel.VERBOSE -> Unit
            LogLevel.INFO -> if (err == null) Log.i(tag, msg) else Log.i(tag, msg, err)
            LogLevel.WARN -> if (err == null) Log.w(tag, msg) else Log.w(tag, msg, err)
            LogLevel.ERROR -> if (err == null) Log.e(tag, msg) else Log.e(tag, msg, err)
        }
    }
}
