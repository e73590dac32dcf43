/*
 * Stall detector of a TorrentSession, created with the engine config's stall timeout.
 */
package org.tordelor.torrent.libtorrent

class StallDetector(val timeoutMs: Long)
