/*
 * The log line of a next-episode PieceScheduler round (seek, fill, withdraw): its phase and state,
 * the scheduler's session and stamp, the offset it works toward, how many pieces it holds, picked
 * and evicted, and how much of the requested tail is present ("2/3 tailMissing=14", or "-").
 * PieceScheduler.logStatus adds the owner and info hash.
 */
package nextepisode

fun formatNextEpisodeLog(
    phase: String,
    state: String,
    sessionId: Int,
    stamp: String,
    targetOffset: Long?,
    heldCount: Int,
    othersCount: Int,
    evictedCount: Int,
    tailStatus: String,
): String =
    "Next episode $phase: state=$state session=$sessionId stamp=$stamp target=${targetOffset ?: "-"} " +
        "held=$heldCount picked=$othersCount evicted=$evictedCount tail=$tailStatus"
