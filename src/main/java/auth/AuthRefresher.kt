/*
 * Exchanges a refresh token for a new token pair. TokenRefresher implements it over the login API;
 * AuthInterceptor calls it on a 401.
 */
package auth

interface AuthRefresher {
    suspend fun refresh(refreshToken: String): AuthResult
}
