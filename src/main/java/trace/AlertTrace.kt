/*
 * Switch for tracing alerts: while enabled, LibTorrentSession hands block alerts to the torrent's
 * listener (onBlockAlert). listener is the tracer that would receive the other alerts; none is
 * built into this app, so it stays null.
 */
package trace

import java.util.concurrent.atomic.AtomicReference

object AlertTrace {
    @Volatile
    var enabled: Boolean = false

    val listener = AtomicReference<Any?>(null)

    fun isEnabled(): Boolean = enabled
}
