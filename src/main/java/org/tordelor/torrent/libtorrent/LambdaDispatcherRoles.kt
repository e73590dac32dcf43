/*
 * The project's own kinds of the R8-merged LambdaDispatcher: peer and piece trackers, closing a
 * resource, listener callbacks, transfer and segment tests, resume and payload files, stream
 * bookkeeping, cache and download records, preload sources, queued candidates and cancelling a
 * call. These branches were moved here unchanged from LambdaDispatcher.kt, which keeps the kinds
 * merged in from kotlinx.serialization's generated descriptors and TripleSerializer (9-11) and
 * stays out of the build.
 */
package org.tordelor.torrent.libtorrent

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import release.CacheSlice as SessionCutState
import app.cache2.BudgetWatch.Companion as SessionFormatter
import app.cache2.SessionView
import app.cache2.TorrentCacheKey
import app.anime.TorrentCandidate
import app.torrent2.TorrentEngineConfig
import app.download.DownloadEntry
import org.tordelor.torrent.libtorrent.TorrentKey
import okhttp3.Call
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.jvm.functions.Function1
import app.storage2.DirectoryEntry as DirectoryHolder
import app.preload.PreloadSource
import app.storage2.ReleaseStore
import app.storage2.SegmentByteRange
import app.cache3.PieceRange
import app.cache3.Segment
import app.cache3.SegmentTracker

// Runs the lambda body selected by [kind] on the captured value [f].
class LambdaDispatcher(
    val kind: Int,
    val f: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Atomically increments the tracker's counter and returns the new value. p1 is ignored.
        0 -> (f as PeerTracker).nextIndex.incrementAndGet()
        1 -> {
            val closeable = f
            if (closeable is AutoCloseable) {
                closeable.close()
            } else if (closeable is ExecutorService) {
                if (closeable != ForkJoinPool.commonPool() &&
                    !closeable.isTerminated
                ) {
                    closeable.shutdown()
                    var interrupted = false
                    var terminated = false
                    // Loops until awaitTermination reports done. The first interrupt triggers
                    // shutdownNow to cancel running tasks, and waiting continues. Later interrupts
                    // are swallowed.
                    while (!terminated) {
                        try {
                            terminated = closeable.awaitTermination(1, TimeUnit.DAYS)
                        } catch (e: InterruptedException) {
                            if (!interrupted) {
                                closeable.shutdownNow()
                                interrupted = true
                            }
                        }
                    }
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // the calling thread still sees it.
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
            } else if (closeable is TypedArray) {
                closeable.recycle()
            } else if (closeable is MediaMetadataRetriever) {
                closeable.release()
            } else if (closeable is MediaDrm) {
                closeable.release()
            } else {
                throw IllegalArgumentException()
            }
            Unit
        }
        2 -> {
            val failure = f as DiskFailure
            (p1 as TorrentListener).onPieceRequest(failure)
            Unit
        }
        3 -> {
            val error = f as TorrentErrorHeard
            (p1 as TorrentListener).onAlert(error)
            Unit
        }
        4 -> {
            val p = f as ArrayList<TransferState>
            val piece = p1 as Int
            // True when there are no transfers, or when no transfer's primary or secondary range
            // holds the piece. For example, piece 7 with one transfer over 0..5 and no secondary
            // range gives true.
            p.isEmpty() || !p.any {
                (it.fileInfo as PieceRange).contains(piece) || it.secondaryRange?.contains(piece) == true
            }
        }
        5 -> {
            val holder = f as DirectoryHolder
            // Resolves the segment's payload name inside the holder's directory. This builds a
            // path only and creates no file.
            File(holder.directory as File, (p1 as SegmentByteRange).payloadName)
        }
        6 -> {
            val selection = f as PieceSelection
            val store = selection.resumeStore
            // Reads segments.resume from the selection's store directory. Null comes back when the
            // read gives no bytes or when the decoded resume has no data.
            val bytes = ReleaseStore.readBytesOrNull(File(store.directory, "segments.resume"))
            val resume = if (bytes != null) ReleaseStore.decodeResume(bytes) else null
            resume?.data as ByteArray?
        }
        7 -> {
            val handle = f as TorrentHandle
            val closed = p1 as TorrentInputStream
            // Takes handle.lock before removing the closed stream from openStreams.
            synchronized(handle.lock) {
                handle.handles.remove(closed)
            }
            Unit
        }
        8 -> {
            val key = f as TorrentKey
            val ref = p1 as TorrentHandleRef
            // Matches a handle reference whose handle equals the captured key, compared with
            // equals.
            ref.handle == key
        }
        12 -> {
            val formatter = f as SessionFormatter
            // p1 is a pair of a session view and a cut state, formatted as label=[summary].
            val (token, cut) = p1 as Pair<*, *>
            "${formatter.sessionLabel(token as SessionView)}=[${(cut as SessionCutState).label}]"
        }
        13 -> {
            val p = f as TorrentEngineConfig
            // Returns a copy with evictTricklingPeers turned off and leaves the captured config
            // unchanged.
            p.copy(evictTricklingPeers = false)
        }
        14 -> {
            val key = f as TorrentCacheKey
            val entry = p1 as DownloadEntry
            // Copies the entry with the key's id and the key itself put in, and passes the other
            // arguments as given.
            entry.copy(infoHash = key.infoHash, storageKey = key)
        }
        15 -> {
            // Matches a map entry by reference identity of its value, not by equals.
            val source = f as PreloadSource
            (p1 as Map.Entry<*, *>).value === source
        }
        // Tests whether the tracker's selected set contains the piece index.
        16 -> {
            ((f as PieceTracker).selected as Set<*>).contains(p1 as Int)
        }
        17 -> {
            val tracker = f as SegmentTracker
            val segment = p1 as Segment
            // Picks segments other than the current one whose start lies at least 33554432 bytes
            // behind the read offset. With readOffset 40000000, a start of 5000000 differs by
            // 35000000 and qualifies, while a start of 10000000 differs by only 30000000 and does
            // not.
            segment !== tracker.current && tracker.lastPosition - segment.start >= 33554432L
        }
        18 -> {
            val provider = f as ArrayDeque<TorrentCandidate>
            val sourceId = p1 as String
            // True if any queued candidate has this sourceId. An empty deque gives false.
            provider.any { it.sourceId == sourceId }
        }
        else -> {
            // Any other kind treats f as a call and cancels it only when p1 is a
            // CancellationException. Other values, including null, do nothing.
            val call = f as Call
            if (p1 is CancellationException) call.cancel()
            Unit
        }
    }
}
