/*
 * The read-tracing hooks of the stream engine: the current trace and a trace sink the process
 * may register. The stream session's trace loops run while tracing is enabled, that is while a
 * current trace is set; TorrentInputStream and SessionAccessor check the current trace too.
 */
package tracing

import java.util.concurrent.atomic.AtomicReference

object Tracing {
    val current = AtomicReference<Any?>(null)
    val sink = AtomicReference<Any?>(null)

    fun isEnabled(): Boolean = current.get() != null
}
