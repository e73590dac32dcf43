/*
 * Holds a user-facing error message as one of the CeilingLift states.
 */
package tv.activation

/** Состояние ошибки с сообщением для пользователя. */
public data class ErrorState(val message: String) : CeilingLift {

    override fun toString(): String = "Error(message=$message)"
}
