/*
 * The outcome of exchanging a refresh token: AuthSuccess with the new pair, StatusReason when the
 * server refused the token, AuthFailure when the exchange could not be made. TokenRefresher
 * returns it and AuthInterceptor picks retry, sign-out or plain 401 from it.
 */
package auth

sealed interface AuthResult
