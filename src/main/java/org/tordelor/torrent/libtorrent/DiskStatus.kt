/*
 * The stream session's disk progress in 100 ms buckets: at each tick of a playback session
 * (SessionCallback case 15) the buckets are moved on to the current one and the bytes written since
 * the last sample are added to it, so the last five seconds of writes can be read as a rate.
 */
package org.tordelor.torrent.libtorrent

class DiskStatus(private val writtenBytes: () -> Long) {
    /** When sampling started, in System.nanoTime units. */
    val epochNs: Long = System.nanoTime()

    private val buckets = LongArray(BUCKETS)
    private var bucket = epochNs / 100_000_000L
    private var lastBytes = writtenBytes()

    /** Moves on to the 100 ms bucket [now], clearing the buckets passed over. */
    @Synchronized
    fun advanceBuckets(now: Long) {
        if (now <= bucket) return
        val steps = minOf(now - bucket, BUCKETS.toLong())
        for (i in 1..steps) buckets[((bucket + i) % BUCKETS).toInt()] = 0L
        bucket = now
    }

    /** Adds the bytes written since the last sample to the current bucket. */
    @Synchronized
    fun sample(nowNs: Long) {
        val bytes = writtenBytes()
        buckets[(bucket % BUCKETS).toInt()] += (bytes - lastBytes).coerceAtLeast(0L)
        lastBytes = bytes
        lastSampleNs = nowNs
    }

    /** When the last sample was taken; the epoch before the first one. */
    @Volatile var lastSampleNs: Long = epochNs
        private set

    /** Bytes written per second over the buckets held (five seconds). */
    @Synchronized
    fun bytesPerSecond(): Long = buckets.sum() * 10L / BUCKETS

    private companion object {
        const val BUCKETS = 50
    }
}
