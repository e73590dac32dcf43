/*
 * Engine-wide events a stream session reacts to: alerts dropped by the native queue, a forced
 * release of its memory, the torrent finishing, and the player's buffer about to finish.
 * TorrentSession implements it.
 */
package org.tordelor.torrent.libtorrent

interface EngineListener {
    fun onAlertsDropped()

    fun onForceRelease()

    fun onTorrentFinished()

    fun onBufferFinishing()
}
