/*
 * Gives HybridWindowScheduler a reading of a stream's progress on demand: the bytes read so far
 * and whether the reader has sizing advice. A missing reading (null, or a failing get) counts as
 * no reading: the scheduler then uses 0 bytes read and no advice.
 */
package org.tordelor.torrent.libtorrent

fun interface LazyAccessor {
    fun get(): Reading?

    interface Reading {
        val hasAdvice: Boolean

        fun bytesRead(): Long
    }
}
