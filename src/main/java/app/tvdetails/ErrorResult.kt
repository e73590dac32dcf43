/*
 * Failure state for details whose equality and hash depend only on message, so two errors with the
 * same text compare equal.
 */
package app.tvdetails

class ErrorResult(val message: String) : DetailsState {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ErrorResult) {
            return false
        }
        if (message != other.message) {
            return false
        }
        return true
    }
    override fun hashCode(): Int {
        return message.hashCode()
    }
    override fun toString(): String {
        return "Error(message=" + message + ")"
    }
}
