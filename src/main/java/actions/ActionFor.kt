/*
 * Maps a fallback decision to the player action PlaybackListener carries out: RefreshToken ->
 * RefreshStream, a switch to node n -> app.player.SwitchNode(n), RetrySame -> Reprepare, GiveUp ->
 * LastNode, StayOnNode -> NoAction.
 */
package actions

import app.player.LastNode
import app.player.NoAction
import app.player.RefreshStream
import app.player.Reprepare
import app.player.SwitchNode
import app.player.Transition
import fallback.FallbackDecision
import fallback.GiveUp
import fallback.RefreshToken
import fallback.RetrySame

fun actionFor(decision: FallbackDecision): Transition = when (decision) {
    RefreshToken -> RefreshStream
    is app.audio.SwitchNode -> SwitchNode(decision.toIndex, decision.reason)
    RetrySame -> Reprepare
    GiveUp -> LastNode
    else -> NoAction
}
