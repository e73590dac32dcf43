/*
 * Result of a TorrentSession forget task for one piece: a nonzero count means the piece is still
 * held, and the forget is undone.
 */
package org.tordelor.torrent.libtorrent

data class ReleaseResult(val count: Int)
