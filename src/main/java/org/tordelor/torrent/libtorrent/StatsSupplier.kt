/*
 * Gives HybridWindowScheduler the rate, in bytes per second, it sizes the eager prefix by:
 * without a resume point the scheduler fetches twice this rate eagerly.
 */
package org.tordelor.torrent.libtorrent

fun interface StatsSupplier {
    operator fun invoke(): Long
}
