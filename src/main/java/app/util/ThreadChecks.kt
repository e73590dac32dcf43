/*
 * The guard that blocking engine work (starting the native session, reading its saved state)
 * runs on before it touches the disk or libtorrent: it refuses Android's main thread, where such
 * work would freeze the screen. SessionStartTask and the session's start task call it.
 */
package app.util

import android.os.Looper

object ThreadChecks {
    fun ensureBackgroundThread() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "не на главном потоке" }
    }
}
