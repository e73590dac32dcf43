/*
 * The trace hook of the engine: a tracer the process may have registered. The stream session
 * checks it before tracing a seek or a restart; no tracer type is built into the app, so it holds
 * nothing unless one is set.
 */
package trace

import java.util.concurrent.atomic.AtomicReference

object Tracer {
    val active = AtomicReference<Any?>(null)
}
