/*
 * Makes the close job of a session for a media source; TorrentSession.displace builds it before
 * closing and hands it to requestClose, as close() does with the CloseCoordinator's job.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableJob

interface JobFactory {
    fun create(media: Any?): CompletableJob
}
