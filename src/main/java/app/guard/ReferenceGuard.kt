/*
 * Keeps one process-wide handler slot that is read and written atomically. identityHashOf returns
 * an identity hash only while that slot holds null.
 */
package app.guard

import java.util.concurrent.atomic.AtomicReference

object ReferenceGuard {

    val handler = AtomicReference<Any?>()

    fun hasHandler(): Boolean = handler.get() != null

    /**
     * Identity hash of [value], or [ClassCastException] if any handler
     * is registered.
     */
    fun identityHashOf(value: Any): Int {
        if (handler.get() != null) {
            throw ClassCastException()
        }
        return System.identityHashCode(value)
    }
}
