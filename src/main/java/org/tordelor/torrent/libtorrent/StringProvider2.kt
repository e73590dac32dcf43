/*
 * Gives HybridWindowScheduler the current state label of its stream for the log line it writes
 * after each committed window, or null when there is none (the label is then left out).
 */
package org.tordelor.torrent.libtorrent

fun interface StringProvider2 {
    operator fun invoke(): String?
}
