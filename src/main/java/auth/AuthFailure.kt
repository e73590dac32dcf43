/*
 * The AuthResult for a refresh that could not be made (no network, a 5xx): tokens stay as they are
 * and the request's 401 is handed back.
 */
package auth

sealed interface AuthFailure : AuthResult {
    object Transient : AuthFailure {
        override fun toString(): String = "Transient"
    }
}
