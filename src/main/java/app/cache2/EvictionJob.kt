/*
 * Runs one eviction pass over the cached torrent rows on the cache file's volume. It loads rows
 * and volume figures, builds a removal plan with selectEvictions, asks the cache manager to remove
 * each victim, then measures whether free space actually grew. Rows on the fixed cache root at the
 * head of the plan are removed first, one at a time, with the plan rebuilt after each. The pinned
 * and skipped sets are shared by the head loop and every selectEvictions call, and they only grow.
 * The measured outcome goes into the manager's bounded check history and sets or clears the
 * playback latch and the unchecked streak.
 */
package app.cache2

import app.cache3.NotChecked
import app.cache3.NotReached
import app.cache3.Reached
import app.cache3.CacheEntry
import app.data.TorrentCacheEntity as CacheRow
import keys.rowKey
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import nb.LogLevel
import org.tordelor.common.platform.Platform
import lookup.hashesIn
import java.io.File
import java.nio.file.Files

/**
 * Invoked as a suspend lambda; the scope argument is not used. pendingIndex and sizeIndex are
 * passed unchanged to selectEvictions, and completed is set to true only when a pass runs to its
 * end.
 */
class EvictionJob(
    private val volumeReserveBytes: Long,
    private val reserveBytes: Long,
    private val cacheFile: File,
    private val activeKey: String?,
    private val pendingIndex: Map<String, Long>,
    private val sizeIndex: Map<String, Long>,
    private val completed: Ref.BooleanRef,
    private val cacheManager: CacheManager,
    private val strictMode: Boolean,
    private val verifyMode: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val startNanos = System.nanoTime()
        var rows: List<CacheRow> = cacheManager.loadRows()
        val active = cacheManager.session.activeSnapshot()
        val handedSizes = cacheManager.handedSizes()
        var freeBytes = StorageSpaceCalculator.usableSpaceOf(cacheFile)
        val volume = cacheManager.storage.getVolumeProtection(cacheFile)
        // The quota is read only when the volume reports one; null means selectEvictions applies
        // no quota limit.
        val quota: Long? = if (volume.systemVolume) cacheManager.quota.limit.first() else null
        // While playback is latched only the quota limit is enforced
        val latched = strictMode && cacheManager.playbackClaim != null
        // When playback is latched and there is no quota, nothing is left to enforce, so the pass
        // returns early and completed stays unset.
        if (latched && quota == null) {
            return
        }
        // Zeroing both reserves makes needed in selectEvictions equal to minus freeBytes. With 5
        // GB free, needed is −5 GB, so only the quota can select victims.
        val reservedBytes = if (latched) 0L else volume.headroomBytes
        val volumeReserve = if (latched) 0L else volumeReserveBytes
        val volumeId = volume.volumeId
        // Without a volume id, no row is filtered out and no missing file is reported.
        if (volumeId != null) {
            // Keep only rows on the cache volume; rows whose files are gone get removed
            rows = rows.filter { row ->
                val rowVolume = with(cacheManager.storage) { File(row.savePath).volume() }
                // A removal is requested only when the row's path has no volume, the file does not
                // exist and the manager agrees to drop it. The row is filtered out either way,
                // because a null volume never equals volumeId.
                if (rowVolume == null &&
                    Files.notExists(File(row.savePath).toPath()) &&
                    cacheManager.shouldDropMissing(row.infoHash, row.savePath, row.rootId)
                ) {
                    cacheManager.requestRemoval(row.infoHash, row.savePath, row.storageKey())
                }
                rowVolume?.id == volumeId
            }
        }

        // Pinned keys stay counted in totals but are never chosen; skipped keys are left out of
        // selectEvictions entirely.
        val pinned = LinkedHashSet<String>()
        val skipped = LinkedHashSet<String>()
        var plan = selectEvictions(
            cacheManager, rows, active, activeKey, pinned, skipped, pendingIndex, sizeIndex, handedSizes,
            quota, reserveBytes, freeBytes, volumeReserve, reservedBytes,
        )
        // Cache roots at the head of the plan are removed one by one and the plan is rebuilt after each
        while (plan.firstOrNull()?.rootId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") {
            // Each head is pinned before the plan is rebuilt, so the next plan keeps it out of the
            // victims and the loop never handles the same head twice.
            val head = plan.first()
            val headKey = rowKey(head.rootId, head.infoHash)
            pinned.add(headKey)
            val result = cacheManager.requestRemoval(head.infoHash, head.savePath, head.storageKey())
            // A head that was not handed is also skipped, so later plans drop its bytes from the
            // totals.
            if (!result.handed) {
                skipped.add(headKey)
            }
            val refreshed = cacheManager.reloadRow(head.infoHash, head.rootId)
            // The reloaded row replaces the old one; if the reload returns null, the row is simply
            // removed from the list.
            rows = rows.filter { it.storageKey() != head.storageKey() } + listOfNotNull(refreshed)
            // Free space is read again only when the removal was handed or the row is now pending
            // delete.
            if (result.handed || (refreshed != null && refreshed.pendingDelete)) {
                freeBytes = StorageSpaceCalculator.usableSpaceOf(cacheFile)
            }
            plan = selectEvictions(
                cacheManager, rows, active, activeKey, pinned, skipped, pendingIndex, sizeIndex, handedSizes,
                quota, reserveBytes, freeBytes, volumeReserve, reservedBytes,
            )
        }

        val activeHashes = active.savePaths.keys
        // Only active save paths on this volume are measured, and only when there is something to
        // evict.
        val volumePaths: Map<String, String> = if (plan.isEmpty()) {
            emptyMap()
        } else {
            active.savePaths.filter { (_, path) -> cacheManager.storage.matchesVolume(File(path), volume) }
        }
        val liveBefore: Long? = if (plan.isEmpty()) null else cacheManager.liveBytes(volumePaths)
        // Example: volumeReserve 50, freeBytes 30, reservedBytes 5 gives a shortfall of 25.
        val shortfall = volumeReserve - (freeBytes - reservedBytes)
        if (shortfall > 0L) {
            var planned = 0L
            for (row in plan) {
                planned += row.bytesOnDisk
            }
            // Example: a shortfall of 40 with victims totalling 25 logs a warning that 15 more
            // bytes are needed, with the three largest rows by bytesOnDisk.
            if (planned < shortfall) {
                val largest = rows.sortedWith(compareByDescending<CacheRow> { it.bytesOnDisk })
                    .take(3)
                    .joinToString(", ") { "${it.infoHash}=${it.bytesOnDisk} \u0411" + if (it.infoHash in activeHashes) " (\u043e\u0442\u043a\u0440\u044b\u0442\u0430)" else "" }
                val msg = "\u041f\u043b\u0430\u043d \u0432\u044b\u0442\u0435\u0441\u043d\u0435\u043d\u0438\u044f \u043d\u0435 \u043f\u043e\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u043d\u0435\u0445\u0432\u0430\u0442\u043a\u0443 \u043c\u0435\u0441\u0442\u0430: \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e $freeBytes \u0411, \u0440\u0435\u0437\u0435\u0440\u0432 \u0442\u043e\u043c\u0430 $volumeReserve \u0411, \u043d\u0443\u0436\u043d\u043e \u0435\u0449\u0451 ${shortfall - planned} \u0411, \u0432 \u043f\u043b\u0430\u043d\u0435 ${plan.size} \u0436\u0435\u0440\u0442\u0432 \u043d\u0430 $planned \u0411, \u0441\u0442\u0440\u043e\u043a ${rows.size}; \u043a\u0440\u0443\u043f\u043d\u0435\u0439\u0448\u0438\u0435: $largest"
                Platform.current().log(LogLevel.Warn, "TorrentCacheManager", msg, null)
            }
        }

        var handedBytes = 0L
        // Every victim is requested, but handedBytes counts only removals that were handed.
        for (victim in plan) {
            val result = cacheManager.requestRemoval(victim.infoHash, victim.savePath, victim.storageKey())
            if (result.handed) {
                handedBytes += victim.bytesOnDisk
            }
        }

        var summary = ""
        val outcome = if (plan.isEmpty()) {
            // An empty plan records NotChecked without taking any measurement.
            NotChecked("nothing handed")
        } else {
            val freeAfter = StorageSpaceCalculator.usableSpaceOf(cacheFile)
            val liveAfter = cacheManager.liveBytes(volumePaths)
            val freeBefore = freeBytes
            // freeBytes may already have been refreshed by the head loop, so gained measures only
            // the main victim removals.
            val gained = freeAfter - freeBefore
            if (gained <= 0L) {
                val msg = "\u0412\u044b\u0442\u0435\u0441\u043d\u0435\u043d\u0438\u0435 \u043d\u0435 \u0432\u0435\u0440\u043d\u0443\u043b\u043e \u043c\u0435\u0441\u0442\u0430: \u0431\u044b\u043b\u043e $freeBefore \u0411, \u0441\u0442\u0430\u043b\u043e $freeAfter \u0411, \u0436\u0435\u0440\u0442\u0432 ${plan.size} \u043f\u043e \u043f\u043b\u0430\u043d\u0443. \u041f\u0440\u0438\u0447\u0438\u043d\u0430 \u043d\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0430 \u043d\u0430\u043c\u0435\u0440\u0435\u043d\u043d\u043e: \u044d\u0442\u043e \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0438 \u0432\u0435\u0442\u043e, \u0438 \u043d\u0435\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d\u043d\u043e\u0435 \u0443\u0434\u0430\u043b\u0435\u043d\u0438\u0435, \u0438 \u043e\u0442\u043a\u0430\u0437 \u0441\u043d\u043e\u0441\u0430, \u0438 \u0443\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0435 \u0434\u0432\u0438\u0436\u043a\u043e\u043c \u0431\u043b\u043e\u043a\u0438"
                Platform.current().log(LogLevel.Warn, "TorrentCacheManager", msg, null)
            }
            // The difference is null when either live measurement is missing.
            val liveDrop: Long? = if (liveAfter != null && liveBefore != null) liveAfter - liveBefore else null
            summary = ", \u043f\u0435\u0440\u0435\u0434\u0430\u043d\u043e $handedBytes \u0411, df $gained \u0411, \u0436\u0438\u0432\u044b\u0435 ${liveDrop ?: "?"} \u0411"
            val generationChanged = cacheManager.session.generation.get() != active.generation
            // The first matching branch wins. Example: handedBytes 100, gained 60 and a live
            // difference of −5 give (−5 + 60) × 2 = 110 ≥ 100, so the result is Reached.
            when {
                handedBytes <= 0L -> NotChecked("nothing handed")
                generationChanged -> NotChecked("active generation changed")
                liveDrop == null -> NotChecked("strict measure failed")
                // At least half of the handed bytes must show up as freed space
                (liveDrop + gained) * 2 >= handedBytes -> Reached
                else -> NotReached
            }
        }

        val history = cacheManager.recentChecks
        // The history holds at most 16 outcomes; the oldest is dropped first.
        if (history.size == 16) {
            history.removeFirst()
        }
        history.addLast(outcome)
        when (outcome) {
            // Reached clears any playback claim and resets the unchecked streak.
            Reached -> {
                val claim = cacheManager.playbackClaim
                if (claim != null) {
                    val msg = "Playback claims unlatched: removals reach df again, was " + claim.label
                    Platform.current().log(LogLevel.Info, "TorrentCacheManager", msg, null)
                }
                cacheManager.playbackClaim = null
                cacheManager.uncheckedStreak = 0
            }
            // NotReached always latches playback; only verify mode also resets the streak.
            NotReached -> {
                cacheManager.latchPlayback("removals do not reach df")
                if (verifyMode) {
                    cacheManager.uncheckedStreak = 0
                }
            }
            is NotChecked -> {
                // "nothing handed" is neither counted nor added to the streak.
                if (outcome.reason != "nothing handed") {
                    cacheManager.failureCounts.merge(outcome.reason, 1) { a, b -> a + b }
                    // The increment runs only in verify mode because of short-circuiting. The
                    // second such outcome in a row latches playback and resets the streak to zero.
                    if (verifyMode && ++cacheManager.uncheckedStreak >= 2) {
                        cacheManager.uncheckedStreak = 0
                        cacheManager.latchPlayback("unverifiable")
                    }
                }
            }
        }

        // Nanoseconds are divided by 1,000,000 to give whole milliseconds.
        val elapsedMs = (System.nanoTime() - startNanos) / 1000000
        val verdict = when (outcome) {
            Reached -> "\u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0434\u043e\u0448\u043b\u043e"
            NotReached -> "\u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043d\u0435 \u0434\u043e\u0448\u043b\u043e"
            is NotChecked -> "\u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043d\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u043b\u043e\u0441\u044c: " + outcome.reason
        }
        val msg = "\u0412\u044b\u0442\u0435\u0441\u043d\u0435\u043d\u0438\u0435 \u0437\u0430 $elapsedMs \u043c\u0441: \u0436\u0435\u0440\u0442\u0432 ${plan.size}, \u0440\u0435\u0437\u0435\u0440\u0432 $reserveBytes \u0411$summary, $verdict, uncheckedStreak=${cacheManager.uncheckedStreak}"
        Platform.current().log(LogLevel.Info, "TorrentCacheManager", msg, null)
        // Set last, so it is true only after the outcome has been recorded and logged.
        completed.element = true
    }

    companion object {
        /**
         * Returns the rows to remove, in SortKeyComparator order. Victims are taken until the
         * counted total plus reserveBytes fits the limit and the freed bytes cover the volume
         * need. Protected and skipped rows are ignored, while known, pending-delete and pinned
         * rows count toward the total but are never chosen.
         */
        fun selectEvictions(
            cacheManager: CacheManager,
            rows: List<CacheRow>,
            active: ActiveTorrents,
            activeKey: String?,
            pinnedKeys: Set<String>,
            skippedKeys: Set<String>,
            pendingIndex: Map<String, Long>,
            sizeIndex: Map<String, Long>,
            handedSizes: Map<TorrentCacheKey, Long>,
            quota: Long?,
            reserveBytes: Long,
            freeBytes: Long,
            volumeReserve: Long,
            reservedBytes: Long,
        ): List<CacheRow> {
            // Hashes from active save paths plus those found in activeKey are never evicted.
            val known = active.savePaths.keys + (if (activeKey != null) hashesIn(activeKey) else emptySet())
            // If two rows share a key, the later row wins.
            val byKey = rows.associateBy { rowKey(it.rootId, it.infoHash) }
            val keep = LinkedHashSet<String>()
            val handed = LinkedHashSet<String>()
            val result = ArrayList<CacheEntry>()
            // Set when a cache root has no measured usage; the quota limit is then not applied
            var usageUnknown = false
            for ((key, row) in byKey) {
                val isCacheRoot = row.rootId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"
                // Rows excluded here add nothing to the total, unlike kept rows.
                if (cacheManager.isProtected(row) || skippedKeys.contains(key)) {
                    continue
                }
                if (known.contains(row.infoHash) || row.pendingDelete || pinnedKeys.contains(key)) {
                    keep.add(key)
                }
                // The first argument is the row key; it is read back through infoHash when matched
                // against keep and handed.
                var candidate = CacheEntry(key, row.bytesOnDisk, row.lastPlayedAtMs, row.pendingPunchBytes)
                var bytes = candidate.bytesOnDisk
                if (isCacheRoot) {
                    // A cache-root row without a measured usage switches off the quota limit for
                    // the whole call.
                    val measured = cacheManager.measuredCacheBytes(row.storageKey())
                    if (measured == null) {
                        usageUnknown = true
                    }
                    val pending = pendingIndex[row.infoHash]
                    // The pending size replaces the row's bytes only when handedSizes has an entry
                    // for its storage key.
                    if (pending != null && handedSizes.containsKey(row.storageKey())) {
                        bytes = pending
                    }
                    candidate = candidate.copy(bytesOnDisk = bytes, pendingPunchBytes = measured ?: 0L)
                    if (measured != null && measured > 0L) {
                        handed.add(key)
                    }
                } else if (handedSizes.containsKey(row.storageKey())) {
                    handed.add(key)
                    // getValue cannot fail here because containsKey was checked just above;
                    // sizeIndex takes precedence when it has the hash.
                    val punch = sizeIndex[row.infoHash] ?: handedSizes.getValue(row.storageKey())
                    val pending = pendingIndex[row.infoHash]
                    if (pending != null) {
                        bytes = pending
                    }
                    candidate = candidate.copy(bytesOnDisk = bytes, pendingPunchBytes = punch)
                }
                result.add(
                    if (isCacheRoot && !cacheManager.config.cacheDfEnabled) {
                        candidate.copy(lastPlayedAtMs = 0L)
                    } else {
                        candidate
                    }
                )
            }
            // Example: a quota of 100 with reserveBytes 10 stops eviction once the total is 90 or
            // less.
            val limit = if (quota != null && !usageUnknown) quota else Long.MAX_VALUE
            var total = 0L
            for (e in result) {
                total += e.effectiveBytes(handed.contains(e.infoHash))
            }
            val needed = volumeReserve - (freeBytes - reservedBytes)
            val sorted = result.filter { !keep.contains(it.infoHash) }.sortedBy { it.lastPlayedAtMs }
            val victims = ArrayList<String>()
            var freed = 0L
            for (e in sorted) {
                // Both conditions must hold before stopping; a negative need is always met.
                if (total + reserveBytes <= limit && freed >= needed) {
                    break
                }
                victims.add(e.infoHash)
                total -= e.effectiveBytes(handed.contains(e.infoHash))
                // freed grows by raw bytes, while total shrinks by effectiveBytes for the same
                // candidate.
                freed += e.bytesOnDisk
            }
            // getValue holds because every victim key came from byKey.
            return victims.map { byKey.getValue(it) }
        }
    }
}
