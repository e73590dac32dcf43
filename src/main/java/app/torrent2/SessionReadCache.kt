/*
 * Serves reads from one 64 KiB block fetched from the session's piece channel. Reads that fall
 * inside that block are answered without touching the channel again. Everything runs under one
 * lock.
 */
package app.torrent2

import java.util.concurrent.atomic.AtomicLong

/**
 * Caches the last block read from a [TorrentSession]'s piece stream; shared by all threads.
 */
class SessionReadCache(session: TorrentSession) {
    val stream = session.pieceChannel
    private val lock = Any()
    private val buffer = ByteArray(64 * 1024)
    private var cachedOffset = 0L
    private var cachedLength = 0
    private var cachedVersion = -1L // -1 marks an empty cache; versions start at 0.
    val version = AtomicLong(0)

    fun get(offset: Long, buffer: ByteArray, destOffset: Int, length: Int): Int {
        if (length == 0) {
            return 0
        }
        synchronized(lock) {
            val currentVersion = version.get()
            val blockIndex = offset - cachedOffset
            // Example: with 1000 bytes cached at offset 4096, a read at 4500 hits at block index
            // 404.
            if (cachedVersion == currentVersion && blockIndex >= 0 && blockIndex < cachedLength) {
                // A hit returns at most what remains of the block, here 596 bytes, so callers may
                // get fewer bytes than asked.
                val n = minOf(length.toLong(), cachedLength - blockIndex).toInt()
                this.buffer.copyInto(buffer, destOffset, blockIndex.toInt(), blockIndex.toInt() + n)
                return n
            }
            // On a miss the block is refilled from the requested offset. A result of zero or below
            // is returned unchanged and leaves the previous block in place.
            val read = stream.readInto(offset, this.buffer)
            if (read <= 0) {
                return read
            }
            cachedOffset = offset
            cachedLength = read
            cachedVersion = currentVersion
            val n = minOf(length, read)
            this.buffer.copyInto(buffer, destOffset, 0, n)
            return n
        }
    }

    companion object
}
