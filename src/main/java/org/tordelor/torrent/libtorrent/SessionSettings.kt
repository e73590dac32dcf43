/*
 * Marker type for the session settings object; TorrentSession takes one and SettingsAdapter hands it out. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface SessionSettings {
    /** The job a session's close job is made a child of; null for none. */
    val parent: kotlinx.coroutines.Job?

    /**
     * How long releasing a ticket (TorrentTaskCoroutine's releaseTicket) waits for the
     * neighbouring holder of the same torrent before the release is reported as refused.
     */
    val timeoutMillis: Long
    /** Bytes kept free for other use; availableBytes subtracts them when there is no cache store. */
    val reservedBytes: Long
}
