/*
 * A read waiting for a piece; TorrentInputStream queues one in waitingReads while the piece is
 * missing.
 */
package org.tordelor.torrent.libtorrent

class PendingRead
