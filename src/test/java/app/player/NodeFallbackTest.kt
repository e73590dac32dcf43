/*
 * The rules node fallback rests on: an error on a node moves to the next one, two rebuffers close
 * together move on as well, a single short one stays, and each decision becomes the player action
 * PlaybackListener carries out (actionFor).
 */
package app.player

import actions.actionFor
import app.audio.StallEvent
import fallback.FallbackController
import fallback.FallbackReason
import fallback.GiveUp
import fallback.RefreshToken
import fallback.RetrySame
import org.junit.Assert.assertEquals
import org.junit.Test

class NodeFallbackTest {

    @Test
    fun anErrorMovesToTheNextNode() {
        val controller = FallbackController()
        assertEquals(SwitchNode(1, FallbackReason.ERROR), actionFor(controller.fallback(0, 40_000L, FallbackReason.ERROR)))
        assertEquals(1, controller.fallbackCount)
        assertEquals(RefreshStream, actionFor(RefreshToken))
        assertEquals(Reprepare, actionFor(RetrySame))
        assertEquals(LastNode, actionFor(GiveUp))
    }

    @Test
    fun repeatedRebuffersMoveOnAndOneShortStallStays() {
        val controller = FallbackController()
        controller.started = true
        controller.startedAt = 0L
        controller.stalls.addLast(StallEvent(100_000L, 101_000L))
        assertEquals(NoAction, actionFor(controller.onStallEnded(101_000L, 0, 3, 101_000L, null, 0L)))
        controller.stalls.addLast(StallEvent(110_000L, 111_000L))
        assertEquals(SwitchNode(1, FallbackReason.REBUFFER), actionFor(controller.onStallEnded(111_000L, 0, 3, 111_000L, null, 0L)))
        assertEquals(0, controller.stalls.size)
    }
}
