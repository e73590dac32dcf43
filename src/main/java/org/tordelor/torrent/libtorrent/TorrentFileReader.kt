/*
 * Serves byte reads of one torrent file by trying a fixed order of sources for each piece: the
 * native memory pool, then a live read_piece request, then on-disk segment payloads, then a plain
 * random-access file. read runs readBlocks under the reader lock and records timing and byte
 * counts in stats even when the read throws. readBlocks walks the request piece by piece and never
 * crosses a piece boundary in one step. It stops at the first source that returns nothing. The
 * lock also guards the segment channel and the RandomAccessFile, so close and fence never
 * interleave with a read that is using them.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import app.cache3.PieceRange
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.LinkOption
import java.nio.file.StandardOpenOption
import java.util.concurrent.TimeUnit
import org.libtorrent4j.swig.libtorrent_ext

/**
 * Читает байты файла из memory pool, через read_piece, из segment-ов или из файла на диске.
 * [close] и [fence] атомарны по локу reader-а: segment-режим не отдаёт байты после закрытия
 * или fence-а payload-а.
 */
class TorrentFileReader internal constructor(
    private val dataFile: File,
    private val layout: FileLayout,
    /** проверка диапазона кусков перед чтением; false — чтение возвращает 0. */
    private val rangeFilter: (PieceRange) -> Boolean,
    private val stats: ThroughputTracker,
    private val state: PlaybackState,
    /** живое состояние воспроизведения для чтения через read_piece; null — чтение идёт из segment-ов или файла. */
    private val session: () -> PlaybackState?,
    segmentProvider: SegmentState?,
    private val onClose: () -> Boolean,
) {
    /**
     * When this is null, fence and unfence fail through checkNotNull with IllegalStateException,
     * and reads skip the segment source.
     */
    private val segmentState: SegmentState? = segmentProvider
    private val lock = Any()
    /**
     * Opened lazily on the first disk fallback and reused across reads until close. It is only
     * touched while the lock is held.
     */
    private var openFile: RandomAccessFile? = null

    /** байты, прочитанные за текущий [read] не из memory pool. */
    private var fileBytes = 0

    /**
     * Marks segments closed so any later segment read throws. It then releases the current channel
     * and closes the disk file, swallowing close errors. Nulling openFile makes a later read
     * reopen it and makes a repeated close skip it.
     */
    fun close() =
        synchronized(lock) {
            segmentState?.also {
                it.closed = true
                it.release()
            }
            runCatching { openFile?.close() }
            openFile = null
        }

    /** добавляет payload в fenced set и закрывает открытый по нему канал. */
    fun fence(payloadName: String) {
        synchronized(lock) {
            val current = checkNotNull(segmentState)
            current.fenced.add(payloadName)
            // The channel is released only if it belongs to the fenced payload. A fenced payload
            // that is not open is rejected when a read reaches one of its segments.
            if (current.current?.first == payloadName) current.release()
        }
    }

    /** снимает fence. */
    fun unfence(payloadName: String) {
        synchronized(lock) {
            checkNotNull(segmentState).fenced.remove(payloadName)
        }
    }

    /**
     * A startNanos of Long.MIN_VALUE means no caller start: start becomes the call time and the
     * window comes from stats. Otherwise the caller's start and window are used. Returns the bytes
     * filled, or 0 when rangeFilter rejects the pieces.
     */
    fun read(position: Long, buffer: ByteArray, length: Int, startNanos: Long, window: Int, readCtx: ReadContext?, transfer: () -> Boolean): Int {
        val callStart = System.nanoTime()
        val recordedFrame = startNanos == Long.MIN_VALUE
        val start = if (recordedFrame) callStart else startNanos
        val sessionWindow = if (recordedFrame) stats.tryAcquireSlot(start) else window
        var frameStart = callStart
        var produced = 0
        var diskBytes = 0
        try {
            synchronized(lock) {
                // Taken after the lock is acquired, so lock wait (frameStart minus callStart) is
                // recorded apart from the read time.
                frameStart = System.nanoTime()
                // readBlocks adds into this field, so it is reset and copied out inside the same
                // locked section.
                fileBytes = 0
                produced = readBlocks(position, buffer, length, readCtx, transfer)
                diskBytes = fileBytes
            }
            return produced
        } finally {
            // Runs on exceptions too. produced and diskBytes then keep their initial 0, because
            // the assignments inside the lock were never reached.
            stats.recordSample(sessionWindow, start, callStart - start, frameStart - callStart, System.nanoTime() - frameStart, maxOf(produced, 0), diskBytes, layout.pieceIndexAt(position))
        }
    }

    /** читает блоки из memory pool, через read_piece, из segment-ов или из файла. */
    private fun readBlocks(position: Long, bs: ByteArray, length: Int, readCtx: ReadContext?, transfer: () -> Boolean): Int {
        // Checked once per call, before any source is touched, so a closed session or a pending
        // transfer aborts the whole read.
        if (onClose() || transfer()) throw InterruptedIOException("торрент-сессия закрыта")
        if (length > 0) {
            // The last requested byte is clamped to the file end. For example, position 100,
            // length 50 and a file length of 120 give lastByte 119.
            val lastByte = minOf(length + position, layout.fileLengthBytes) - 1
            if (!rangeFilter(PieceRange(layout.pieceIndexAt(position), layout.pieceIndexAt(lastByte)))) return 0
        }
        var pos = position
        var filled = 0
        while (filled < length) {
            if (pos >= layout.fileLengthBytes) break
            val piece = layout.pieceIndexAt(pos)
            // n is the smaller of the rest of the current piece and the rest of the request. For
            // example, a piece length of 16384 starting at 0, pos 16000 and 1000 bytes left give n
            // = 384 and crop = 16000.
            val blockEnd = minOf(layout.pieceStartInFile(piece) + layout.pieceLengthBytes, layout.fileLengthBytes)
            val n = minOf(blockEnd - pos, (length - filled).toLong()).toInt()
            val crop = (pos - layout.pieceStartInFile(piece)).toInt()
            val fetchStart = System.nanoTime()
            val torrent = state.session
            val nativeSession = torrent.engine.memoryPool
            val handle = torrent.handle
            // Validates the destination range before the array is handed to native code.
            if (filled < 0 || n < 0 || filled > bs.size - n) {
                throw IndexOutOfBoundsException("dst.length ${bs.size}, dstOff $filled, len $n")
            }
            val swigHandle = handle.swig()
            // Every acquire is paired with a release in finally around the native read.
            val sessionPtr = nativeSession.acquireHandle()
            val produced =
                try {
                    libtorrent_ext.memoryPoolRead(sessionPtr, swigHandle, piece, crop, bs, filled, n)
                } finally {
                    nativeSession.unlockRead()
                }
            stats.extraHist.record((System.nanoTime() - fetchStart) / 1_000)
            // The chain runs in this order. A positive pool result is used as is. Otherwise, when
            // session() returns a live state, the read_piece result is used even if it is 0.
            // Otherwise segments are used if configured, and the disk file last.
            val got =
                if (produced > 0) produced // блоки прочитаны из memory pool
                else session.invoke()?.let { alive ->
                    readFromPool(alive, piece, crop, bs, filled, n, transfer)
                } ?: segmentState?.let { provider ->
                    if (provider.closed) throw IOException("Segment reader closed")
                    var segOff = filled
                    var total = 0
                    // Segments covering pos to pos+n are copied back to back into bs from filled.
                    // Each segment names a payload file and an offset inside it.
                    for (segment in provider.index.segments(pos, n)) {
                        val name = segment.payloadName
                        if (provider.fenced.contains(name)) throw IOException("Segment reader fenced: $name")
                        // The single cached channel is reused while consecutive segments share a
                        // payload. Otherwise the old channel is released and the new payload is
                        // opened without following symlinks.
                        val channel = provider.current?.takeIf { it.first == name }?.second ?: run {
                            provider.release()
                            FileChannel.open(File(provider.dir, name).toPath(), StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)
                                .also { provider.current = Pair(name, it) }
                        }
                        val out = ByteBuffer.wrap(bs, segOff, segment.lengthBytes.toInt())
                        var filePos = segment.fileOffsetBytes
                        // Loops until the segment is fully copied. A zero or end-of-file read
                        // throws instead of returning a partial count.
                        while (out.hasRemaining()) {
                            val read = channel.read(out, filePos)
                            if (read <= 0) throw IOException("Short segment read: ${segment.payloadName}")
                            filePos += read
                            segOff += read
                            total += read
                        }
                    }
                    total
                } ?: run {
                    val file = openFile ?: RandomAccessFile(dataFile, "r").also { openFile = it }
                    file.seek(pos)
                    // May return fewer than n bytes, or -1 at end of file. A value of 0 or less
                    // ends the outer loop.
                    file.read(bs, filled, n)
                }
            if (got <= 0) break
            // Bytes from read_piece, segments and disk are all counted here. Only memoryPoolRead
            // hits are excluded.
            if (produced <= 0) fileBytes += got // учитываются только байты не из memory pool
            if (readCtx != null) {
                val fromPool = produced > 0
                val registry = readCtx.registry
                val waitedMs = readCtx.waitedMs
                synchronized(registry) {
                    // activeKeys.add returns false for a repeat, so each piece is logged at most
                    // once per registry. origin becomes swarm whenever waitedMs is set.
                    if (!registry.closed && registry.activeKeys.add(piece)) {
                        val source = if (fromPool) "pool" else "file"
                        val origin = if (waitedMs != null) "swarm" else source
                        val arrived = if (registry.pendingKeys.contains(piece)) 1 else 0
                        registry.listener(
                            "n=${registry.activeKeys.size} piece=$piece kind=${registry.owner.invoke(piece)} source=$origin from=$source arrived=$arrived waitedMs=${waitedMs ?: 0L}",
                        )
                        // после 16 кусков запись отключается
                        if (registry.activeKeys.size >= 16) {
                            registry.closed = true
                            registry.pendingKeys.clear()
                        }
                    }
                }
            }
            // After a short read the loop continues from the new position, which may still be in
            // the same piece.
            filled += got
            pos += got
        }
        return filled
    }

    /**
     * Читает кусок через read_piece в выделенный слот памяти и копирует его в [bs] с [filled].
     * Ждёт не дольше [PIECE_READ_TIMEOUT] секунд; возвращает размер полученных данных.
     */
    private fun readFromPool(
        alive: PlaybackState,
        piece: Int,
        off: Int,
        bs: ByteArray,
        filled: Int,
        count: Int,
        transfer: () -> Boolean,
    ): Int {
        // Polled at every wait step, so a close or transfer cuts waiting short within about 50 ms.
        val aborted = { onClose() || transfer() }
        val torrent = alive.session
        val registry = torrent.engine.memoryRegistry
        val handle = torrent.handle
        // One deadline covers the slot wait, the buffer eviction wait and the wait for the piece.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(PIECE_READ_TIMEOUT)
        registry.pins.reserve(handle)
        try {
            // On a setup failure, the catch below releases this slot together with the lease.
            // After setup, the fetch is passed to registry.release in the final finally.
            while (!registry.slots.tryAcquire(50, TimeUnit.MILLISECONDS)) MemoryRegistry.check(aborted, deadline) // все слоты заняты — ждём освобождения
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("чтение storage прервано")
        }
        var lease: CacheLease? = null
        val fetch =
            try {
                MemoryRegistry.check(aborted, deadline)
                val acquired = torrent.allocateBuffer(count)
                lease = acquired
                // Polls every 10 ms until the allocated buffer reports canEvict.
                while (!acquired.canEvict()) {
                    MemoryRegistry.check(aborted, deadline)
                    Thread.sleep(10)
                }
                MemoryRegistry.check(aborted, deadline)
                PieceFetch(handle, piece, off, count, acquired)
            } catch (t: Throwable) {
                lease?.close()
                registry.slots.release()
                if (t is InterruptedException) {
                    Thread.currentThread().interrupt()
                    throw InterruptedIOException("ожидание памяти прервано")
                }
                throw t
            }
        // Set before read_piece is issued, so it is in place before any result for this request.
        registry.pending.set(fetch)
        try {
            try {
                handle.swig().read_piece(piece)
            } catch (t: Throwable) {
                // compareAndSet makes sure fail is applied at most once, and only if the fetch was
                // not already closed.
                if (fetch.closed.compareAndSet(false, true)) registry.fail(fetch, IOException("read_piece отказал", t))
            }
            // The latch is awaited in 50 ms steps. Any stored error is rethrown. data is copied
            // whole, so the returned size is data.size and is not clamped to count.
            while (!fetch.readyLatch.await(50, TimeUnit.MILLISECONDS)) MemoryRegistry.check(aborted, deadline)
            MemoryRegistry.check(aborted, deadline)
            val error = fetch.error
            if (error != null) throw error
            val data = checkNotNull(fetch.data)
            data.copyInto(bs, filled)
            return data.size
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("чтение storage прервано")
        } finally {
            // On every exit, the fetch is marked finished and cancelled under its own monitor, its
            // data is dropped and it is handed back to the registry.
            synchronized(fetch) {
                fetch.finished = true
                fetch.cancelled = true
                fetch.data = null
                registry.release(fetch)
            }
        }
    }

    private companion object {
        /**
         * Measured in seconds, as converted in readFromPool.
         */
        const val PIECE_READ_TIMEOUT = 10L
    }
}
