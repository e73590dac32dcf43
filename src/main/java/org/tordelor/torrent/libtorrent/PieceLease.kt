/*
 * A lease on the pieces a window or a prefetch raises: who gave it (a LeaseScope over the
 * session's LeaseRegistry, or a LeaseOwner over its PiecePool) and the token that settles it.
 * TorrentSession takes one before raising pieces and releases it, committed or not, afterwards.
 */
package org.tordelor.torrent.libtorrent

class PieceLease(val owner: Any, val token: Any)
