/*
 * Piece events of a session.
 */
package org.tordelor.torrent.libtorrent

class PieceEvents
