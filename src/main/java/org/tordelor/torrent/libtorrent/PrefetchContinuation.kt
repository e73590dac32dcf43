/*
 * Runs one of several suspend jobs, chosen by a kind code fixed at construction, casting three
 * untyped slots to what that job needs. The secondary constructors fix kinds 3, 2 and 6, and any
 * kind outside 0 to 6 falls through to playlist resolution. The prefetch job waits for torrent
 * metadata, sniffs the container from the first bytes, records it on the session, then waits for
 * or releases the tail pieces and logs a summary.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.tordelor.common.platform.Platform
import nb.LogLevel
import media.ContainerKind
import app.cache3.Mp4Constants
import media.PrefetchFailure
import persistence.StoreFlushBlock
import playback.PlaybackStore
import playback.SessionSummary
import playback.UnplayedSessionClosedBlock
import resolver.PlaylistResolver
import resolver.ResolveOptions
import streaming.PrefetchException
import streaming.StreamQuery
import app.tvdetails.StreamRequest
import app.tvdetails.PlaybackItem
import tasks.StoreQueryBlock

class PrefetchContinuation : suspend () -> Any? {
    /**
     * The slots are cast according to the branch kind selects, so a slot of the wrong type fails
     * with ClassCastException only when invoke runs.
     */
    private val kind: Int
    private val first: Any?
    private val second: Any?
    private val third: Any?

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(session: TorrentSession, request: PrefetchRequest) {
        kind = 3
        first = null
        second = session
        third = request
    }

    /**
     * Kind 2 keeps the coordinator in first, the nullable item in second and the source id in
     * third, matching the casts in prepareSource.
     */
    constructor(item: PlaybackItem?, coordinator: PlaybackCoordinator, sourceId: String) {
        kind = 2
        second = item
        first = coordinator
        third = sourceId
    }

    constructor(store: PlaybackStore) {
        kind = 6
        first = null
        second = null
        third = store
    }

    override suspend fun invoke(): Any? = when (kind) {
        0 -> {
            val coordinator = first as PlaybackCoordinator
            // Kind 0 starts the stream on the coordinator's dispatcher, taking the request and
            // target from second and third.
            withContext(
                coordinator.dispatcher,
                StartStreamBlock(coordinator, second as StreamRequest, third as StreamTarget, null, 0)
            )
        }
        1 -> PlaybackCoordinator.attachHandle(
            first as PlaybackCoordinator,
            second as org.libtorrent4j.TorrentHandle,
            (third as Ref.ObjectRef<*>).element as TorrentBinding
        )
        2 -> prepareSource()
        3 -> prefetch()
        4 -> (first as PlaybackStore).attach(second as String, third as String)
        5 -> closeUnplayedSession()
        6 -> flushStore()
        else -> PlaylistResolver.resolve(first as PlaylistResolver, second as StreamQuery, third as ResolveOptions, null)
    }

    private suspend fun prepareSource(): Boolean {
        val store = (first as PlaybackCoordinator).store
        val item = second as PlaybackItem?
        // Entries served from the local cache are looked up by their source instead of by id.
        return if (item?.source?.id != "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") {
            // A null item also takes this branch, since the safe call yields null, which differs
            // from the cache id; the query then uses the source id string from third.
            withContext(store.dispatcher, StoreQueryBlock(third as String, store, null, 17))
        } else {
            withContext(store.dispatcher, StoreQueryBlock(store, item!!.source, null, 18))
        }
    }

    private suspend fun prefetch() {
        val session = second as TorrentSession
        try {
            session.status.first { it.hasMetadata }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Other failures become a PrefetchException with the session's recorded reason, or
            // PrefetchBudgetExhausted when none is set.
            val failure = PrefetchException(
                session.status.value.failureReason ?: PrefetchFailure.PrefetchBudgetExhausted
            )
            failure.initCause(e)
            throw failure
        }

        val header = ByteArray(4096)
        // Up to 4096 bytes are read from offset 0; the result is the byte count, and zero or less
        // classifies the container as Unknown.
        val read = session.pieceReader.read(0L, header, 4096, Long.MIN_VALUE, -1, null, HeaderReadCallback(8))
        val container = if (read <= 0) {
            ContainerKind.Unknown
        } else {
            val bytes = header.copyOf(read)
            val headLimit = session.headTailPlan.clampedBytes(session.layout)
            if (bytes.size < 4 || !bytes.copyOfRange(0, 4).contentEquals(Mp4Constants.ebmlMagic)) {
                // Walk the leading MP4 boxes to tell fragmented, faststart and progressive files apart.
                var parsed = false
                var fragmented = false
                var sawMediaBox = false
                var offset = 0L
                var moovEnd: Long? = null
                var boxes = 0
                // Each box needs a full 8-byte header inside the buffer, and at most 32 boxes are
                // read.
                while (8 + offset <= bytes.size && boxes < 32) {
                    var start = offset.toInt()
                    // The box size is the first four header bytes as a big-endian unsigned number,
                    // each byte masked so sign extension cannot leak in.
                    var size = ((bytes[start].toLong() and 0xffL) shl 24) or
                        ((bytes[start + 1].toLong() and 0xffL) shl 16) or
                        ((bytes[start + 2].toLong() and 0xffL) shl 8) or
                        (bytes[start + 3].toLong() and 0xffL)
                    val type = String(bytes, start + 4, 4, Charsets.US_ASCII)
                    // An unrecognised type ends the walk; if it is the very first box, parsed
                    // stays false and the result is Unknown.
                    if (!Mp4Constants.mp4BoxTypes.contains(type)) {
                        break
                    }
                    if (Mp4Constants.segmentBoxTypes.contains(type)) {
                        fragmented = true
                    }
                    // For ftyp, bytes 8..11 hold the major brand and compatible brands start at
                    // byte 16; any match marks the file fragmented, scanning up to the box end or
                    // buffer end.
                    if (type == "ftyp") {
                        val brands = Mp4Constants.brands
                        val end = Math.min(start + size, bytes.size.toLong()).toInt()
                        if (start + 12 <= end) {
                            if (brands.contains(String(bytes, start + 8, 4, Charsets.US_ASCII))) {
                                fragmented = true
                            } else {
                                var position = start + 16
                                while (position + 4 <= end) {
                                    if (brands.contains(String(bytes, position, 4, Charsets.US_ASCII))) {
                                        fragmented = true
                                        break
                                    }
                                    position += 4
                                }
                            }
                        }
                    }
                    // A size of 1 means the real size follows as a 64-bit value.
                    if (size == 1L) {
                        // The 64-bit size follows the header; if it is not in the buffer, size
                        // becomes 0 and the walk stops below. Offset is unchanged, so the next box
                        // is found at offset plus the full size.
                        if (start + 16 <= bytes.size) {
                            start += 8
                            size = 0L
                            for (index in 0 until 8) {
                                size = (size shl 8) or (bytes[start + index].toLong() and 0xffL)
                            }
                        } else {
                            size = 0L
                        }
                    }
                    // A size under 8, including 0, cannot hold a box header, so the walk stops but
                    // still counts as parsed and classification uses what was seen so far.
                    if (size < 8L) {
                        parsed = true
                        break
                    }
                    // Only the first of moov or mdat counts: if mdat comes first, moovEnd stays
                    // null and the file is progressive.
                    if (!sawMediaBox && (type == "moov" || type == "mdat")) {
                        if (type == "moov") {
                            moovEnd = offset + size
                        }
                        sawMediaBox = true
                    }
                    // Example: ftyp of 32 bytes then moov of 2000 bytes gives moovEnd 2032; with
                    // headLimit 4096 the file is faststart, with headLimit 2000 it is progressive.
                    offset += size
                    boxes++
                    parsed = true
                }
                when {
                    !parsed -> ContainerKind.Unknown
                    fragmented -> ContainerKind.Mp4Fragmented
                    moovEnd != null && moovEnd <= headLimit -> ContainerKind.Mp4Faststart
                    else -> ContainerKind.Mp4Progressive
                }
            } else {
                ContainerKind.Matroska
            }
        }
        session.container = container

        val tail = session.headTailPlan.tail
        val tailState: String
        if (tail == null) {
            tailState = "none"
        } else {
            // Ordinals 0, 1 and 4 block until the tail pieces arrive, while 2 and 3 release them
            // at once.
            when (session.container.ordinal) {
                0, 1, 4 -> {
                    TorrentSession.awaitTailPieces(session, tail, third as PrefetchRequest)
                    val elapsed = System.currentTimeMillis() - session.createdAtMs
                    val msg = "Tail pieces finished: infoHash=${session.infoHash} tail=${tail.first}..${tail.last} sinceStartMs=$elapsed"
                    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                    tailState = "awaited"
                }
                2, 3 -> {
                    val lock = session.stateLock
                    // Tail fields, prefetch window and piece priorities change together under
                    // stateLock, and unlocking in finally keeps the lock from staying held if
                    // prioritize throws.
                    lock.lock()
                    try {
                        session.tailReleased = true
                        session.tailPieceSet = emptySet()
                        val window = session.prefetchWindow
                        window.pending = window.planned.toSet()
                        session.prioritize(tail)
                    } finally {
                        lock.unlock()
                    }
                    tailState = "released"
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }

        val tailPieces = if (tail != null) tail.last - tail.first + 1 else 0
        val targetPieces = session.prefetchWindow.target(session.pieceCount).count
        val peers = session.status.value.numPeers
        val elapsed = System.currentTimeMillis() - session.createdAtMs
        val msg = "Prefetch complete: infoHash=${session.infoHash} container=${session.container}" +
            " tail=$tailState tailPieces=$tailPieces target=$targetPieces pieces peers=$peers sinceStartMs=$elapsed"
        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
    }

    private suspend fun closeUnplayedSession() {
        val store = first as PlaybackStore
        store.runOperation(
            "onUnplayedSessionClosed",
            UnplayedSessionClosedBlock(second as String, third as SessionSummary, store, false, null)
        )
    }

    private suspend fun flushStore() {
        val store = third as PlaybackStore
        // The flush runs on the store's dispatcher while holding writeMutex, so it does not
        // overlap other holders of that mutex.
        store.writeMutex.withLock {
            withContext(store.dispatcher, StoreFlushBlock(store, null))
        }
        // generation is bumped and cached cleared only after the flush returns and the mutex is
        // released; if the flush throws, neither happens.
        store.generation.incrementAndGet()
        store.cached = null
    }
}
