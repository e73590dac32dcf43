/*
 * Chooses the raise step for a session from its current cache limit, and passes the lighter flag
 * through unchanged.
 */
package app.cache3

import app.torrent2.CacheLimitState
import app.torrent2.DiskCacheLimit

/**
 * Resolves the session's endpoint exits from the current cache limit state.
 */
class ExitResolver {
    var session: CacheLimitState? = null
    var lowering: Boolean = false
    var pieceCount: Int? = null

    /**
     * Derives the endpoint [Exits] for [budgetBytes]; [lighter] is passed through.
     */
    fun resolveExits(budgetBytes: Long?, lighter: Boolean): Exits {
        val b = session
        // The raise step applies only to a DiskCacheLimit quoting exactly
        // `budgetBytes`, and only while the window is strictly below
        // `windowAfterRaise`.
        val dcl = b?.bound as? DiskCacheLimit
        val windowAfterRaise = dcl?.windowAfterRaiseBytes
        // b!! cannot fail, because a non-null dcl was read from b. Example: with windowAfterRaise
        // at 64, a window of 63 gets the raise step, while a window of 64 gets null.
        val raiseTo = if (dcl?.raiseStep != null && dcl.budgetBytes == budgetBytes &&
            windowAfterRaise != null && b!!.windowBytes < windowAfterRaise
        ) {
            dcl.raiseStep
        } else {
            null
        }
        return Exits(
            raiseTo = raiseTo,
            lighter = lighter,
        )
    }

    companion object
}
