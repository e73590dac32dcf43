/*
 * The registry a TorrentSession is entered in under its info hash; closeNow takes the session
 * out of it.
 */
package org.tordelor.torrent.libtorrent

interface SessionRegistry {
    fun unregister(infoHash: String, session: TorrentSession)
}
