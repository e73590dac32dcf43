/*
 * Probes the volume a TorrentSession's cache release runs on (a broken volume turns release off).
 * The session probes once and keeps the result in cached, under this object's monitor.
 */
package org.tordelor.torrent.libtorrent

interface VolumeProbe {
    var cached: Any?

    fun probe(): Any?
}
