/*
 * Progress of the pieces of a session; TorrentSession takes one in its constructor.
 */
package org.tordelor.torrent.libtorrent

class PieceProgress
