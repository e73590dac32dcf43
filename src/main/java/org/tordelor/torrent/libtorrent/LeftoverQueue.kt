/*
 * Queue of leftover pieces to clean up; TorrentSession takes one in its constructor.
 */
package org.tordelor.torrent.libtorrent

class LeftoverQueue
