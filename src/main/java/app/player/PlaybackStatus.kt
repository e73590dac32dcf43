/*
 * What the player screen says the playback is doing, derived from the player's state and its
 * play intent (PlaybackListener.w, PlayerKeyHandler kind 3); ERROR stays until another source is
 * prepared.
 */
package app.player

enum class PlaybackStatus { IDLE, BUFFERING, PLAYING, PAUSED, ENDED, ERROR }
