/*
 * Uptime of a TorrentSession, counted from the elapsed-realtime ms at which it was created.
 */
package org.tordelor.torrent.libtorrent

class Uptime(val startedAt: Long)
