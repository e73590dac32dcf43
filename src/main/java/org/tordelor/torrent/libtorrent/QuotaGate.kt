/*
 * Storage quota steps of a stream session. TorrentSession.openStorage asks the gate of its bridge
 * quota, then the gate of its pool quota, for a step: the step is as large as the bytes the file
 * selection still wants, at most the room between the quota's floor and its ceiling (the bridge:
 * its used bytes and its limit; the pool: its limit, kept as reserve, and its free bytes). The
 * session makes the step (requestQuotaStep), and attaching it gives the player's load control
 * the StorageHandle it draws its buffer grants from.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.StorageHandle
import java.util.concurrent.atomic.AtomicBoolean

class QuotaGate {
    /** A step for [bucket], or null when nothing is wanted or there is no room. */
    fun stepFor(
        bucket: String,
        wanted: () -> Long,
        floor: () -> Long,
        ceiling: () -> Long,
        request: (String, Long) -> QuotaStep?,
    ): QuotaStep? {
        val bytes = minOf(wanted(), ceiling() - floor())
        return if (bytes > 0L) request(bucket, bytes) else null
    }
}

/** [bytes] of storage quota in [bucket]; it is attached at most once. */
class QuotaStep(val bucket: String, val bytes: Long) {
    private val attached = AtomicBoolean(false)

    /** The handle that draws on this step; [used] is called when a grant of it has been used. */
    fun attach(used: () -> Unit): StorageHandle? =
        if (attached.compareAndSet(false, true)) QuotaStepHandle(this, used) else null
}

/**
 * Grants of one quota step. readAhead grants up to the bytes asked for, out of what the step has
 * left; the position is the bytes granted and not yet given back. flush ends the running grant as
 * used, release gives the unused grant back, and a paused or closed handle grants nothing.
 */
class QuotaStepHandle(private val step: QuotaStep, private val used: () -> Unit) : StorageHandle {
    private var granted = 0L
    private var spent = 0L
    private var paused = false
    private var closed = false

    @Synchronized
    override fun getPosition(): Long = granted

    @Synchronized
    override fun readAhead(bytes: Long): Long {
        if (paused || closed || bytes <= 0L) return 0L
        val grant = minOf(bytes, step.bytes - spent - granted).coerceAtLeast(0L)
        granted += grant
        return grant
    }

    override fun flush() {
        val had = synchronized(this) {
            val had = granted
            spent += granted
            granted = 0L
            had
        }
        if (had > 0L) used()
    }

    @Synchronized
    override fun release() {
        granted = 0L
    }

    @Synchronized
    override fun pause() {
        paused = true
    }

    @Synchronized
    override fun resume() {
        paused = false
    }

    @Synchronized
    override fun close() {
        closed = true
        granted = 0L
    }
}
