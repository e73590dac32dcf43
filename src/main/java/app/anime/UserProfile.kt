/*
 * Holds an account's username, email, subtitle preference and verification flag.
 */
package app.anime

data class UserProfile(
    val username: String,
    val email: String,
    val subtitlesEnabled: Boolean,
    val isVerified: Boolean
)
