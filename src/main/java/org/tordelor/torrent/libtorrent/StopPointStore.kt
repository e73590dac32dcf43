/*
 * Persists the stop points of a TorrentSession; forgetStopPoint saves when asked to persist and
 * logs whether it was saved.
 */
package org.tordelor.torrent.libtorrent

interface StopPointStore {
    fun save(): Boolean
}
