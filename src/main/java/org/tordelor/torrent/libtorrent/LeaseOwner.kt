/*
 * The owner of a piece lease; its pool is the PiecePool the lease is released to.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class LeaseOwner(val pool: Any)
