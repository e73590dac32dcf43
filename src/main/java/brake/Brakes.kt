/*
 * Decides the stream session's growth brake after a release pass, from whether it is engaged,
 * the stream file's physical bytes, the bytes still pending release and the thresholds of the
 * pass: the bytes that will stay on disk above the brake point engage it, at or under the cut
 * point release it, and in between it holds. A pending punch is reported with the decision.
 */
package brake

import app.cache3.Thresholds
import app.cache3.BrakeAction

data class BrakeDecision(
    val action: BrakeAction,
    val punchPending: Boolean,
)

// Example: brake at 1,900 MB and cut at 1,800 MB; 1,950 MB on disk with 100 MB pending is 1,850 MB,
// so an engaged brake holds and a free one holds too.
fun decideBrake(engaged: Boolean, physical: Long, pending: Long, thresholds: Thresholds): BrakeDecision {
    val staying = maxOf(0L, physical - maxOf(0L, pending))
    val action = when {
        thresholds.limitBytes < 0L -> if (engaged) BrakeAction.Release else BrakeAction.Hold
        !engaged && staying > thresholds.brakeBytes -> BrakeAction.Engage
        engaged && staying <= thresholds.cutBytes -> BrakeAction.Release
        else -> BrakeAction.Hold
    }
    return BrakeDecision(action, pending > 0L)
}
