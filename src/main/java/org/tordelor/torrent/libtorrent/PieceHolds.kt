/*
 * Holds on pieces of a session; TorrentSession takes one in its constructor.
 */
package org.tordelor.torrent.libtorrent

class PieceHolds
