/*
 * Bundles computed headroom, window and baseline byte figures with an optional off reason, a hold
 * deadline, playback state, growth permission and a nullable swap line.
 */
package app.cache3

import policy.PlaybackState

internal data class BudgetResult(
    val headroomBytes: Long,
    val atFullWindowBytes: Long,
    val baselineBytes: Long,
    val offReason: String?,
    val holdUntilMs: Long,
    val state: PlaybackState,
    val growthAllowed: Boolean,
    val swapLineBytes: Long?,
) {
    override fun toString(): String =
        "Result(headroomBytes=$headroomBytes, atFullWindowBytes=$atFullWindowBytes, " +
            "baselineBytes=$baselineBytes, offReason=$offReason, holdUntilMs=$holdUntilMs, " +
            "state=$state, growthAllowed=$growthAllowed, swapLineBytes=$swapLineBytes)"
}
