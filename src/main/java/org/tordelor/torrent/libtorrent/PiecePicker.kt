/*
 * Picks pieces to request.
 */
package org.tordelor.torrent.libtorrent

class PiecePicker
