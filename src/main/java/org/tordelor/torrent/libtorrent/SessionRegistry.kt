/*
 * The registry a TorrentSession is entered in under its info hash; closeNow takes the session
 * out of it. AddTorrentTask binds each added torrent's key (TorrentIdentity.key) to the status it
 * is added with, and tells the registry's listeners through events that the entries changed.
 */
package org.tordelor.torrent.libtorrent

interface SessionRegistry {
    fun unregister(infoHash: String, session: TorrentSession)

    /** Binds [key] to the storage status the torrent is added with. */
    fun bind(key: String, status: TorrentAdder)

    val events: RegistryEvents
}
