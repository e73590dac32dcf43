/*
 * The AuthResult for a refresh token the server refused (400, 401 or 403): the session is over and
 * AuthInterceptor clears it if it is still the one that was refused.
 */
package auth

sealed interface StatusReason : AuthResult {
    object Rejected : StatusReason {
        override fun toString(): String = "Rejected"
    }
}
