/*
 * Piece priority table of a TorrentSession (field priorityTable); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class PriorityTable
