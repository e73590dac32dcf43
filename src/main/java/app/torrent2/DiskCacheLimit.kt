/*
 * A disk-based cache limit with optional budget, window and raise step.
 */
package app.torrent2

import app.cache3.RaiseTarget
import claims.ClaimState

internal data class DiskCacheLimit(
    val budgetBytes: Long?,
    val claim: ClaimState,
    val windowAfterRaiseBytes: Long?,
    val raiseStep: RaiseTarget?
) : CacheLimit
