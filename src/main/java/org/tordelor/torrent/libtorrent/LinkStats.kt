/*
 * Link (network) figures of a session; TorrentSession keeps one as `linkStats`.
 */
package org.tordelor.torrent.libtorrent

class LinkStats
