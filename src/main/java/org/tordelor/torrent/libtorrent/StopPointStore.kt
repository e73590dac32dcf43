/*
 * Persists the stop points of a TorrentSession; forgetStopPoint saves when asked to persist and
 * logs whether it was saved.
 */
package org.tordelor.torrent.libtorrent

interface StopPointStore {
    fun save(): Boolean

    /** Commits the session's checkpoint (closeAndSave, after its resume data saved): the stop points are persisted. */
    fun commit(): Boolean = save()
}
