/*
 * Pieces of a PieceTimeline already looked at; no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class SeenPieces
