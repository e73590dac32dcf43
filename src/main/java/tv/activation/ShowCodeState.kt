/*
 * Holds the user code, the optional activation URL and the seconds left; countdownLoop replaces it
 * every second with a lower remainingSeconds.
 */
package tv.activation

/** Код получен и показан пользователю вместе с оставшимся временем. */
public data class ShowCodeState(
    val userCode: String,
    val activateUrl: String?,
    val remainingSeconds: Int,
) : CeilingLift {

    override fun toString(): String =
        "ShowCode(userCode=$userCode, activateUrl=$activateUrl, remainingSeconds=$remainingSeconds)"
}
