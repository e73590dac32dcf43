/*
 * Snapshot of payload rate, time left, bytes ahead and room flags.
 */
package app.cache3

data class Poll2(
    val payloadRateBps: Long,
    val remainingSeconds: Long,
    val aheadBytes: Long,
    val aheadCapBytes: Long?,
    val roomFull: Boolean,
    val emptyMemoryWindow: Boolean,
)
