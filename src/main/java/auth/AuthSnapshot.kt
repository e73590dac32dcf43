/*
 * Holds a session epoch with an optional user name and email; its string form shows only the
 * epoch.
 */
package auth

data class AuthSnapshot(
    val epoch: AuthSessionEpoch,
    val userName: String?,
    val userEmail: String?,
) {
    override fun toString(): String = "AuthSnapshot(epoch=$epoch)"
}
