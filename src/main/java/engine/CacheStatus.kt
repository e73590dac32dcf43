/*
 * The cache part of a stream session's release status: the measured cache total (null when not
 * exact), the claim state, the time left until the next cache cap (null without a cap) and that
 * cap.
 */
package engine

import budget.CapLevels
import claims.ClaimState

data class CacheStatus(
    val measured: Long?,
    val claim: ClaimState,
    val capEtaMs: Long?,
    val cap: CapLevels.Cap?,
)
