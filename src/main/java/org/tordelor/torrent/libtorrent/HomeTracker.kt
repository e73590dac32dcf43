/*
 * Tracks the home (read) position of a session; TorrentSession takes one in its constructor.
 */
package org.tordelor.torrent.libtorrent

class HomeTracker
