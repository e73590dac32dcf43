/*
 * One load that CoalescingLoader runs for a key (preparing a torrent's metadata for its info
 * hash): run suspends until the load is done and returns its result. Callers asking for the same
 * key share one running load.
 */
package org.tordelor.torrent.libtorrent

fun interface PreparationCoroutine {
    suspend fun run(): Any?
}
