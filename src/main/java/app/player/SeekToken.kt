/*
 * Which part of the player screen a seek hands focus to. SuspendTask (kind 11) gives focus back
 * to the player's view, made focusable first, when the token is PlayerView.
 */
package app.player

enum class SeekToken {
    PlayerView,
}
