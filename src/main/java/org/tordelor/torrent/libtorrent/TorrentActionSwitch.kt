/*
 * Runs one of many small operations on a single torrent session, picked by an integer case, so one
 * callable class can stand in for many lambdas. The cases read piece sets, gates and counters,
 * build a download queue or a memory policy, start coroutines, and save libtorrent's unfinished
 * pieces. Each instance is bound to one session and one case. Case 5 passes another instance,
 * bound to case 20, into the queue it builds, and case 12 gives its policy a SharedCallbacks(13).
 */
package org.tordelor.torrent.libtorrent

import android.os.Build
import common.TaggedPair
import kotlinx.coroutines.flow.update
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.partial_piece_info_vector
import app.cache3.PieceRange
import session.StorageMode
import tasks.TorrentTask
import threading.TorrentThread
import trace.Tracer
import kotlinx.coroutines.launch
import kotlinx.coroutines.async

/**
 * A set of callbacks over one torrent session; [caseId] selects the action that [invoke] runs.
 */
class TorrentActionSwitch(
    val torrent: TorrentSession,
    private val caseId: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (caseId) {
        0 -> {
            // Pieces of the layout's range that are wanted, and pieces the bitmap reports.
            val bitmap = torrent.bitmap
            val range = IntRange(torrent.pieceLayout.firstPieceIndex(), torrent.pieceLayout.lastPieceIndex())
            val wanted = torrent.wantedPieces
            // Both sets hold only indices from the first-to-last range. For example, pieces 3..6
            // with 4 wanted and 5 in the bitmap give TaggedPair({4}, 5, {5}).
            val wantedSet = range.filterTo(HashSet()) { wanted.contains(it) }
            val bitmapSet = range.filterTo(HashSet()) { bitmap.hasPiece(it) }
            TaggedPair(wantedSet, 5, bitmapSet)
        }
        1 -> torrent.estimateInterval()
        2 -> {
            val sample = torrent.clockSample
            if (torrent.isPreparing()) sample else null
        }
        // Control is allowed either when the gate is open or, whatever the gate's state, in seed
        // mode.
        3 -> torrent.controlGate.isOpen() || torrent.seedMode
        4 -> {
            // update applies the increment atomically, so completions that happen at the same time
            // are all counted, and only then is the gate closed; case 14 does the same two steps.
            torrent.completedFileCount.update { it + 1 }
            torrent.controlGate.close()
            Unit
        }
        5 -> RequestQueue(
            torrent.blockQueue,
            torrent.config.downloadQueueLimit,
            torrent.scope,
            PieceRange(torrent.pieceLayout.firstPieceIndex(), torrent.pieceLayout.lastPieceIndex()),
            torrent::claimDownloadStorage,
            torrent::saveDownloadHandoff,
            torrent::releaseDownloadStorage,
            torrent::runDeferredCacheClose,
            TorrentActionSwitch(torrent, 20),
        )
        6 -> {
            val limiter = torrent.bandwidthLimiter
            val key = torrent.torrentId.key
            // Case 9 checks the limiter entry for this same torrent key.
            limiter.entries.withEntry(key, LimiterEntryAction(limiter, key, 0))
        }
        7 -> torrent.bandwidthLimiter.drop(torrent.torrentId.key)
        8 -> {
            torrent.retire("forget")
            Unit
        }
        9 -> {
            val limiter = torrent.bandwidthLimiter
            val key = torrent.torrentId.key
            // A null result from the entry check is read as false.
            limiter.entries.withEntry(key, LimiterEntryCheck(limiter, 0)) as Boolean? ?: false
        }
        10 -> torrent.controlGate.isOpen()
        11 -> {
            // Persists the pieces still in libtorrent's download queue through the memory pool.
            TorrentThread.assertCurrent()
            val handle = torrent.handle
            val engineHandle = handle.swig()
            // The SWIG vector lives in native memory, and the finally block deletes it even if
            // reading the queue throws, after its piece indices have been copied into a Kotlin
            // array.
            val queue = partial_piece_info_vector()
            val unfinished = try {
                engineHandle.get_download_queue(queue)
                val size = queue.size
                IntArray(size) { queue.get(it).piece_index }
            } finally {
                queue.delete()
            }
            // The engine-thread check is repeated before the handle is used again for the persist
            // call.
            TorrentThread.assertCurrent()
            val memoryPool = torrent.disk.memoryPool
            // copyOf gives the native call its own array, so the unfinished array keeps its
            // contents for the log line even if the call writes into the array it gets.
            val persisted = unfinished.copyOf()
            val persistHandle = handle.swig()
            val pool = memoryPool.acquireHandle()
            // acquire and release are paired in try/finally, so the pool is released even when
            // persisting throws.
            try {
                libtorrent_ext.memoryPoolPersist(pool, persistHandle, persisted)
            } finally {
                memoryPool.unlockRead()
            }
            val message = "Unfinished to file: owner=${torrent.ownerId} pieces=${unfinished.size} " +
                "infoHash=${torrent.infoHash}"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
            Unit
        }
        12 -> MemoryPolicy(
            SharedCallbacks(13),
            torrent.disk::systemMemory,
            Build.VERSION.SDK_INT,
            torrent.config.memoryCacheShareCapBytes,
        )
        13 -> torrent.coroutineScope.async(block = TorrentTask(29, null, torrent))
        14 -> {
            torrent.completedFileCount.update { it + 1 }
            torrent.controlGate.close()
            Unit
        }
        // On disk storage the buffer window's value counts only when it is set.
        15 -> if (torrent.storageMode == StorageMode.Disk) {
            val window = torrent.bufferWindow2
            if (window != 0L) window else 0
        } else {
            // Any storage mode other than Disk reports the active peer count instead.
            torrent.peerCount
        }
        16 -> torrent.coroutineScope.launch(block = TorrentHandleBridge(2, null, torrent))
        17 -> torrent.pieceCache.stats(torrent.cacheKey)
        18 -> torrent.status.value
        19 -> torrent.readHistory.recent().lastOrNull()
        20 -> torrent.info()
        21 -> {
            if (torrent.filePriorityHandler != null) {
                // A registered tracer cannot serve the "torrent.filePriorityPost" section.
                if (Tracer.active.get() != null) {
                    throw ClassCastException()
                }
            }
            Unit
        }
        else -> {
            if (torrent.filePriorityHandler != null) {
                if (Tracer.active.get() != null) {
                    throw ClassCastException()
                }
            }
            Unit
        }
    }
}
