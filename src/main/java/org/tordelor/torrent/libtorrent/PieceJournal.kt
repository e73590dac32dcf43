/*
 * The piece journal of a session, when it has one.
 */
package org.tordelor.torrent.libtorrent

class PieceJournal
