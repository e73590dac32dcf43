/*
 * The engine's book of read_piece requests made by TorrentFileReader: a semaphore of request slots
 * (one request out at a time, as the session answers read_piece alerts one by one), the request
 * now pending, and pins on the handles that have a request out. fail ends a request with an
 * error; release gives its slot, pin and cache lease back. check is the wait step of the reader:
 * it stops the wait once the reader is aborted or its deadline has passed.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class MemoryRegistry {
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
    val pending = AtomicReference<PieceFetch?>(null)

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
        /** Throws when the reader gave up ([aborted]) or the wait passed [deadline] (System.nanoTime). */
        fun check(aborted: () -> Boolean, deadline: Long) {
            if (aborted()) throw InterruptedIOException("чтение прервано")
            if (System.nanoTime() >= deadline) throw InterruptedIOException("кусок не прочитан за отведённое время")
        }
    }
}
