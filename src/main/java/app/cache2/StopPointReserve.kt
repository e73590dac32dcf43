/*
 * Returns a suspending action rather than doing the work at once. When run, it reads the other
 * reservations and this session's bytes, may replan, and only then reads usable space and the
 * budget. The grant is the smallest of the wanted bytes, the budget room and the volume room,
 * floored at zero. The reserve is always added to stopPointReserves, even with a zero grant.
 */
package app.cache2

import kotlin.math.min
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import nb.LogLevel
import org.tordelor.common.platform.Platform

/**
 * Reserves stop-point headroom for one torrent: grants at most [wanted] bytes,
 * bounded by the room left under the budget and on the volume once the other
 * reservations are counted, registers [reserve] and logs the figures.
 */
internal fun reserveStopPoint(
    cache: CacheManager,
    wanted: Long,
    infoHash: String,
    reserve: CacheEntryMeta,
    sessionKey: String,
): suspend () -> Unit = {
    val others = cache.reservedByOthers(null)
    val sessionBytes = withContext(cache.ioDispatcher) { cache.sessionBytes(sessionKey) }
    if (wanted > 0L && cache.latch == null) {
        // Runs before usable bytes and occupancy are read, so the room figures are taken after any
        // replanning. It is skipped when nothing is wanted or a latch is set.
        cache.replan(null, wanted + others, mapOf(infoHash to sessionBytes), wanted + others, null)
    }
    val usable = cache.usableBytes()
    val budget = cache.config.budgetBytes.first()
    // No budget leaves the budget side unbounded.
    val budgetRoom = if (budget == null) {
        // With no budget, min() picks between wanted and volumeRoom alone.
        Long.MAX_VALUE
    } else {
        // This can go negative. For example, budget 100, occupied 60, session 30 and others 20
        // give -10, and the grant then floors to 0.
        budget - cache.occupiedBytesExcept(infoHash, "cache:00000000-0000-0000-0000-000000000000") - sessionBytes - others
    }
    val volumeRoom = usable - cache.reservedVolumeBytes() - others
    val granted = min(wanted, min(budgetRoom, volumeRoom))
    reserve.granted = if (granted < 0L) 0L else granted
    cache.stopPointReserves.add(reserve)
    val budgetText: Any = if (budget == null) "unlimited" else budgetRoom
    val msg = "Stop point reserve: infoHash=$infoHash wanted=$wanted granted=${reserve.granted}" +
        " budgetRoom=$budgetText volumeRoom=$volumeRoom others=$others usable=$usable" +
        " latched=${cache.latch != null}"
    Platform.current().log(LogLevel.Info, "TorrentCacheManager", msg, null)
}
