package app.cache2

import app.cache3.ReleaseState

/**
 * One release's observable state.
 */
data class ReleaseView(
    val state: ReleaseState,
    val physicalBytes: Long,
    val windowBytes: Long,
    val budgetBytes: Long?,
    val pendingBytes: Long,
    val shortfallBytes: Long,
    val otherFilesBytes: Long,
    val atMs: Long,
    val braked: Boolean,
    val batchForgotNothing: Boolean,
)
