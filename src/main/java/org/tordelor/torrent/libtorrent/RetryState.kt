/*
 * The last release error of a TorrentSession and since when it holds; a batch that forgets
 * something clears both.
 */
package org.tordelor.torrent.libtorrent

class RetryState {
    @Volatile var error: String? = null
    @Volatile var since: Long = 0L
}
