/*
 * The AuthResult for a successful sign-in, carrying an access token and a refresh token.
 */
package auth

data class AuthSuccess(
    val accessToken: String,
    val refreshToken: String,
) : AuthResult {
    override fun toString(): String = "Success(accessToken=<redacted>, refreshToken=<redacted>)"
}
