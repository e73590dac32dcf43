/*
 * Watchdog over a TorrentSession's playback; the session clears inBackground when the app comes
 * to the foreground.
 */
package org.tordelor.torrent.libtorrent

class PlaybackWatchdog {
    @Volatile var inBackground: Boolean = false
}
