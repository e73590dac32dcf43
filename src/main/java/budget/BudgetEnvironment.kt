/*
 * What a CacheBudget reads of the session it budgets for: the memory cache and the session's slot
 * in it, the capacity and reservations of that cache, the window budget for the readers, whether
 * playback is ahead of its window, the quota request pending with the loan coordinator, and the
 * gauge of the process's memory that a grant must fit in. The session side provides it.
 */
package budget

import org.tordelor.torrent.libtorrent.CacheQuota
import org.tordelor.torrent.libtorrent.CacheSlot
import org.tordelor.torrent.libtorrent.TorrentCache

internal interface BudgetEnvironment {
    val entryCache: TorrentCache

    /** The slot of this session, which the budget publishes its allocation to. */
    val entry: CacheSlot

    /** Index of the session's slot in entryCache. */
    val sessionIndex: Int

    val gauge: MemoryGauge

    /** Bytes the memory cache may hold. */
    fun capacityBytes(): Long

    /** Bytes of that capacity reserved outside the readers. */
    fun reservedBytes(): Long

    /** The most the readers' windows may add on top of what they hold. */
    fun windowBytes(): Long

    /** True while playback is ahead of its read window, so windows may be kept. */
    fun aheadOfWindow(): Boolean

    /** The quota request pending with the loan coordinator, or null. */
    fun pendingRequest(): CacheQuota?
}
