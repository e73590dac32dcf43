/*
 * Makes the close job of a session for a media source; TorrentSession.displace builds it before
 * closing.
 */
package org.tordelor.torrent.libtorrent

interface JobFactory {
    fun create(media: Any?): Any?
}
