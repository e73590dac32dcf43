/*
 * Groups disk byte counts, with a budget that may be null.
 */
package app.cache3

internal data class DiskState(
    val budgetBytes: Long?,
    val thisTorrentBytes: Long,
    val othersBytes: Long,
    val usableSpaceBytes: Long,
    val headroomBytes: Long,
)
