/*
 * The two answers of the player's position question (ControlEventDispatcher variants 1 to 3): take
 * the shared position (Share) or start from the beginning (FromStart). PlayerKeyHandler hands the
 * answer to the question waiting in TvPlayerState.currentChannel.
 */
package app.player

enum class BufferCeiling { Share, FromStart }
