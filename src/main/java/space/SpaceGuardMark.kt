/*
 * When the stream session's space guard started seeing the disk short, and the session's poll
 * count at that time; runSpaceGuard keeps one and compares the last brake decision and the polls
 * since with it.
 */
package space

data class SpaceGuardMark(
    val startedMs: Long,
    val tick: Long,
)
