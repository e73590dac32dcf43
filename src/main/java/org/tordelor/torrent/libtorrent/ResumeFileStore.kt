/*
 * Reads fastresume bytes from torrent directories tracked by a DirectoryCache and passes committed
 * storage bindings on to registered listeners. notifyListeners runs a deletion through the cache
 * and notifies listeners only when the cache reports a commit. readReceiptData returns resume
 * bytes only when the receipt is still its pool's current, clean one.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.DeletionKind
import app.storage2.DirectoryCache
import app.storage2.ReaderContext
import app.storage2.StorageBinding
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ResumeFileStore internal constructor(
    internal val sidecars: DirectoryCache,
) {
    val bootIdProvider: () -> String? = BootId::readBootId
    /**
     * Weak keys let a receipt's size entry disappear once its ReaderContext is no longer
     * referenced.
     */
    val receiptSizes: MutableMap<ReaderContext, Any?> = Collections.synchronizedMap(WeakHashMap())
    val listeners = CopyOnWriteArrayList<(StorageBinding) -> Unit>()

    fun notifyListeners(binding: StorageBinding): Boolean {
        // Metadata-only bindings are rejected before the cache is touched, so listeners never
        // receive them.
        if (binding.entry == DeletionKind.MetadataOnly) return false

        // A null result from the cache counts as not committed.
        val committed = sidecars.runWithDeletion(binding, ResumeDataFlusher(this, 1)) as Boolean? ?: false

        if (committed) listeners.forEach { it(binding) }
        return committed
    }

    fun getCachedSize(receipt: ReaderContext): Long =
        (receiptSizes.computeIfAbsent(receipt) { 0L } as Number).toLong()

    fun readReceiptData(receipt: ReaderContext): ByteArray? {
        val sidecar = sidecars.checkReceipt(receipt) ?: return null
        return synchronized(sidecar.pool) {
            val pool = sidecar.pool
            // Under the pool's lock, the receipt must still be the pool's current one and not
            // dirty; otherwise null is returned.
            if (pool.receipt === sidecar && !sidecar.dirty) {
                readResumeData(pool.directory)
            } else {
                null
            }
        }
    }

    /** The receipts resume plans were last made under, by info hash (ResumePriorityPlanner). */
    val byHash: MutableMap<String, PendingReceipt> = java.util.concurrent.ConcurrentHashMap()

    /**
     * The by-hash fallback: a plan made for the same torrent that has not expired yet, carried
     * over to [receipt]; null when there is none.
     */
    fun readByHash(receipt: ReaderContext): StorageHolder? {
        val known = byHash[receipt.reader.infoHash] ?: return null
        if (known.expiry < org.tordelor.common.platform.Platform.current().currentTimeMillis()) return null
        return StorageHolder(PendingReceipt(this, receipt, known.expiry))
    }

    companion object {
        @JvmStatic
        fun resumeFileOf(file: File): File = File(file, "resume.fastresume")

        @JvmStatic
        fun readResumeData(file: File): ByteArray? {
            val resumeFile = resumeFileOf(file)
            return try {
                val size = if (resumeFile.isFile) resumeFile.length() else 0L
                // Missing, empty or larger-than-4-MiB (4194304 bytes) files give null without
                // being read, and so does an IOException.
                if (size in 1L..4194304L) resumeFile.readBytes() else null
            } catch (e: IOException) {
                null
            }
        }
    }
}
