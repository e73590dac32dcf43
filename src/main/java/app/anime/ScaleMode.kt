/*
 * The outcome of AuthRepository.refreshAccessToken: Success when the new pair is stored,
 * InvalidToken when the server refused the refresh token and the session was cleared,
 * TransientError when nothing changed and a later try may succeed.
 */
package app.anime

sealed interface ScaleMode {
    object Success : ScaleMode
    object InvalidToken : ScaleMode
    object TransientError : ScaleMode
}
