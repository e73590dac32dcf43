/*
 * Hands out tokens for directories (receipts, deletions, stamps, cleanup leases and client
 * accesses), each tied to one DirectoryEntry. Operations first confirm by identity that a token
 * came from this cache, then check under the entry's monitor that the entry still records it.
 * Every receipt change and every granted access bumps the generation, which is how tryLease
 * rejects a stamp taken earlier. Paths are canonicalized, so differently spelled paths to one
 * directory share an entry.
 */
package app.storage2

import app.cache2.TorrentCacheKey
import kotlinx.coroutines.CompletableDeferred
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.tordelor.torrent.libtorrent.Lease

/**
 * Tracks ownership of torrent directories: each directory has at most one live receipt with
 * its pending deletion, a count of client accesses, and a cleanup lease. Every directory's
 * entry is guarded by its own monitor.
 */
internal class DirectoryCache {
    private val entries = ConcurrentHashMap<File, DirectoryEntry>()

    /**
     * Grants the directory's write receipt, replacing any earlier one.
     *
     * @throws IllegalArgumentException if the placement is malformed.
     * @throws DirectoryBeingDeletedException if the directory is leased for cleanup.
     */
    @Throws(DirectoryBeingDeletedException::class)
    fun acquire(placement: TorrentCacheKey, file: File): ReaderContext {
        // Checked before any entry is created, so a malformed placement leaves the map untouched.
        require(placement.toPlacement() != null) { "invalid sidecar placement" }
        val directory = file.canonicalFile
        val entry = entries.computeIfAbsent(directory) { DirectoryEntry(it) }
        return synchronized(entry) {
            // A cleanup lease blocks new receipts; its token is cast to Completion and passed
            // along in the exception.
            entry.lease?.let {
                throw DirectoryBeingDeletedException(it.token as CompletableDeferred<Unit>)
            }
            // Once this receipt is current, any earlier receipt and its deletion fail later
            // identity checks, and the generation bump stales outstanding stamps.
            ReaderContext(this, placement, entry).also {
                entry.receipt = it
                entry.deletion = null
                entry.generation++
            }
        }
    }

    /** Starts a deletion for the receipt, or returns the removal it already started; null when
     *  the receipt is no longer current or the request can't be joined. */
    fun requestDeletion(receipt: ReaderContext, kind: DeletionKind): StorageBinding? {
        val state = checkReceipt(receipt) ?: return null
        val entry = state.pool
        synchronized(entry) {
            // A replaced or released receipt can neither start nor join a deletion.
            if (entry.receipt !== state) return null
            // After a Removal has marked the receipt dirty, only another Removal joins it and gets
            // the same binding back; any other request gets null.
            if (state.dirty) {
                val existing = entry.deletion
                if (kind === DeletionKind.Removal && existing?.entry === DeletionKind.Removal) {
                    return existing
                }
            } else {
                // Only Removal sets dirty, so other kinds can be requested again, each new binding
                // replacing the recorded one.
                if (kind === DeletionKind.Removal) state.dirty = true
                return StorageBinding(state, kind).also { entry.deletion = it }
            }
        }
        return null
    }

    /** Grants cleanup when the directory is unreceipted, free of client accesses and leases,
     *  and unchanged since the stamp. */
    fun tryLease(stamp: SegmentSlot): Lease? {
        val bound = stamp.takeIf { it.header === this } ?: return null
        val entry = bound.pool
        synchronized(entry) {
            // Example: a stamp is taken at generation 3, then acquire and release move the
            // generation to 5; the entry is free again, but the stamp still fails.
            if (entry.generation != bound.offset ||
                entry.leaseCount != 0 || entry.receipt != null || entry.lease != null
            ) {
                return null
            }
            return Lease(this, entry).also { entry.lease = it }
        }
    }

    /** Captures the directory's current generation. */
    fun stamp(directory: File): SegmentSlot {
        val bound = directory.canonicalFile
        val entry = entries.computeIfAbsent(bound) { DirectoryEntry(it) }
        synchronized(entry) { return SegmentSlot(this, entry, entry.generation) }
    }

    /** Returns the receipt if it was issued by this cache, else null. */
    fun checkReceipt(receipt: ReaderContext?): ReaderContext? =
        receipt?.takeIf { it.header === this }

    /**
     * Swaps a current receipt for a new one with the same placement, clearing the deletion and
     * bumping the generation; a stale receipt gets null.
     */
    fun renewReceipt(receipt: ReaderContext): ReaderContext? {
        val state = checkReceipt(receipt) ?: return null
        val entry = state.pool
        synchronized(entry) {
            if (entry.receipt !== state) return null
            return ReaderContext(this, state.reader, entry).also {
                entry.receipt = it
                entry.deletion = null
                entry.generation++
            }
        }
    }

    /**
     * Ignores stale or foreign receipts, so a second release is harmless.
     */
    fun release(receipt: ReaderContext) {
        val state = checkReceipt(receipt) ?: return
        val entry = state.pool
        synchronized(entry) {
            if (entry.receipt === state) {
                entry.receipt = null
                entry.deletion = null
                entry.generation++
            }
        }
    }

    fun runWithReceipt(receipt: ReaderContext, block: (File) -> Any?): Any? {
        val state = checkReceipt(receipt) ?: return null
        val entry = state.pool
        synchronized(entry) {
            // The block runs while holding the monitor, which excludes all other operations on
            // this directory; null can also mean the receipt is stale or dirty.
            return if (entry.receipt === state && !state.dirty) block(entry.directory) else null
        }
    }

    fun runWithDeletion(deletion: StorageBinding, block: (File) -> Any?): Any? {
        val receipt = checkReceipt(deletion.state) ?: return null
        val entry = receipt.pool
        synchronized(entry) {
            // Returns null once a renew, a release or a newer deletion replaces either token.
            return if (entry.receipt === receipt && entry.deletion === deletion) block(entry.directory) else null
        }
    }

    /** Admits a client to the directory unless it is leased for cleanup. */
    fun acquireAccess(directory: File): DirectoryAccess {
        val bound = directory.canonicalFile
        val entry = entries.computeIfAbsent(bound) { DirectoryEntry(it) }
        return synchronized(entry) {
            // Otherwise the access is counted, and the generation bump stales earlier stamps.
            entry.lease?.let { ContinuationHolder(it.token as CompletableDeferred<Unit>) }
                ?: run {
                    entry.leaseCount += 1
                    entry.generation++
                    LeaseHolder(LeaseHandle(entry))
                }
        }
    }

    /** Runs [block] on the directory if [receipt] is still its registered lease; the check is
     *  made under the entry's monitor, the block runs outside it. */
    fun runWithLease(receipt: Lease, block: (File) -> Boolean): Boolean {
        val handle = receipt.takeIf { it.holder === this } ?: return false
        val entry = handle.owner as DirectoryEntry
        val current = synchronized(entry) { entry.lease === handle }
        if (!current) return false
        return block(entry.directory)
    }

    /** Runs [block] under the directory's monitor while [receipt] is still current and clean; null otherwise. */
    @Suppress("UNCHECKED_CAST")
    fun <T> readLocked(receipt: ReaderContext, block: () -> T): T? = runWithReceipt(receipt) { block() } as T?
}
