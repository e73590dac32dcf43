/*
 * Times read and write intervals; TorrentSession takes a read and a write timer.
 */
package org.tordelor.torrent.libtorrent

class IntervalTimer
