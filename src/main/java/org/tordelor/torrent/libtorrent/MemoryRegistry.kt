/*
 * The engine's book of read_piece requests made by TorrentFileReader: a semaphore of request slots
 * (one request out at a time, as the session answers read_piece alerts one by one), the request
 * now pending, and pins on the handles that have a request out. fail ends a request with an
 * error; release gives its slot, pin and cache lease back. check is the wait step of the reader:
 * it stops the wait once the reader is aborted or its deadline has passed. One registry serves an
 * engine (TorrentEngine.memoryRegistry): a request set pending is handed on to the engine's
 * PieceReader, which LibTorrentSession finishes from the read_piece alert; its bytes or its error
 * then end the fetch.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class MemoryRegistry(private val reader: PieceReader) {
    /** Handles with read_piece requests out, with their count; their pool pieces are kept meanwhile. */
    class Pins {
        private val counts = ConcurrentHashMap<TorrentHandle, AtomicInteger>()

        fun reserve(handle: TorrentHandle) {
            counts.computeIfAbsent(handle) { AtomicInteger() }.incrementAndGet()
        }

        fun drop(handle: TorrentHandle) {
            counts.computeIfPresent(handle) { _, count -> if (count.decrementAndGet() <= 0) null else count }
        }
    }

    val pins = Pins()
    val slots = Semaphore(1)
    val pending = Pending()

    /** The request now pending; setting one hands it to the engine's read_piece book. */
    inner class Pending {
        private val current = AtomicReference<PieceFetch?>(null)

        fun get(): PieceFetch? = current.get()

        fun set(fetch: PieceFetch) {
            current.set(fetch)
            val request = PieceReader.Request(fetch.handle, fetch.pieceIndex, fetch.offset, fetch.length)
            reader.pending.set(request)
            request.result.invokeOnCompletion { error ->
                if (error != null) {
                    if (fetch.closed.compareAndSet(false, true)) {
                        fail(fetch, error as? IOException ?: IOException(error))
                    }
                } else if (fetch.closed.compareAndSet(false, true)) {
                    synchronized(fetch) {
                        fetch.data = request.data
                        fetch.finished = true
                    }
                    fetch.readyLatch.countDown()
                }
            }
        }

        fun compareAndSet(expect: PieceFetch?, update: PieceFetch?): Boolean {
            if (!current.compareAndSet(expect, update)) return false
            // An abandoned request still pending at the engine finishes there with an error.
            val request = reader.pending.get()
            if (expect != null && request != null && request.handle == expect.handle && request.piece == expect.pieceIndex) {
                request.abandoned = true
            }
            return true
        }
    }

    /** Ends [fetch] with [error]; its waiter wakes and rethrows it. */
    fun fail(fetch: PieceFetch, error: IOException) {
        synchronized(fetch) {
            fetch.error = error
            fetch.finished = true
        }
        fetch.readyLatch.countDown()
    }

    /** Hands a finished or abandoned [fetch] back: clears it from pending and frees its pin, slot and lease. */
    fun release(fetch: PieceFetch) {
        pending.compareAndSet(fetch, null)
        pins.drop(fetch.handle)
        fetch.source?.close()
        slots.release()
    }

    companion object {
        private val byEngine = java.util.WeakHashMap<TorrentEngine, MemoryRegistry>()

        /** The registry of [engine], made on first use over the engine session's PieceReader. */
        fun of(engine: TorrentEngine): MemoryRegistry =
            synchronized(byEngine) { byEngine.getOrPut(engine) { MemoryRegistry(engine.session.pieceReader) } }

        /** Throws when the reader gave up ([aborted]) or the wait passed [deadline] (System.nanoTime). */
        fun check(aborted: () -> Boolean, deadline: Long) {
            if (aborted()) throw InterruptedIOException("чтение прервано")
            if (System.nanoTime() >= deadline) throw InterruptedIOException("кусок не прочитан за отведённое время")
        }
    }
}

/** The engine's read_piece registry of TorrentFileReader's pool reads (kept here, beside the cluster's types). */
internal val TorrentEngine.memoryRegistry: MemoryRegistry get() = MemoryRegistry.of(this)
