/*
 * Disk I/O figures of a session; TorrentSession takes one in its constructor.
 */
package org.tordelor.torrent.libtorrent

class IoStats
