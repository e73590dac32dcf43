/*
 * State of a TorrentSession's piece queue (field queueState); no use of its members survived.
 */
package org.tordelor.torrent.libtorrent

class QueueState
