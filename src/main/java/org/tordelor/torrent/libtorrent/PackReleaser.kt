/*
 * Releases packs of cached pieces; TorrentSession asks how many bytes can be released.
 */
package org.tordelor.torrent.libtorrent

interface PackReleaser {
    fun releasableBytes(): Long
}
