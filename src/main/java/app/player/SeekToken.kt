/*
 * Names who asked for a seek or a stream (StreamRequest.listener, StreamSession.source,
 * StarvationCheck): compared by identity. SeekToken.PlayerView is the player view itself;
 * SuspendTask (kind 11) gives the view focus only for it.
 */
package app.player

open class SeekToken {
    object PlayerView : SeekToken()
}
