/*
 * Telemetry hooks of the engine: a backend and a sink the process may register. The stream
 * session and PiecePriorityLambda check them before they report.
 */
package telemetry

import java.util.concurrent.atomic.AtomicReference

object Telemetry {
    val backend = AtomicReference<Any?>(null)
    val sink = AtomicReference<Any?>(null)
}
