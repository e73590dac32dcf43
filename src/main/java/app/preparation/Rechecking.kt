/*
 * Event carrying the remaining time of a recheck. Equality and hash code rest on that single value
 * only.
 */
package app.preparation

internal class Rechecking(remainingMs: kotlinx.coroutines.flow.MutableStateFlow<Long>) : BrakeAction {
    val remainingMs: kotlinx.coroutines.flow.StateFlow<Long> = remainingMs

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Rechecking) return false
        return remainingMs == other.remainingMs
    }

    override fun hashCode(): Int = remainingMs.hashCode()

    override fun toString(): String = "Rechecking(remainingMs=$remainingMs)"
}
