/*
 * When the stream session's space guard started seeing the disk short, and for how many ticks;
 * checkSpaceGuard keeps one and compares the last brake decision with its start.
 */
package space

data class SpaceGuardMark(
    val startedMs: Long,
    val ticks: Int,
)
