/*
 * The piece index of a session.
 */
package org.tordelor.torrent.libtorrent

class PieceIndex
