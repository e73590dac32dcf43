/*
 * Stall detector of a TorrentSession, created with the engine config's stall timeout. The session
 * clears inBackground when the app comes back to the foreground.
 */
package org.tordelor.torrent.libtorrent

class StallDetector(val timeoutMs: Long) {
    @Volatile var inBackground: Boolean = false
}
