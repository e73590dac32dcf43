/*
 * Startup progress flags of a TorrentSession; confirmFilePriorities sets prioritiesConfirmed.
 */
package org.tordelor.torrent.libtorrent

class StartupState {
    @Volatile var prioritiesConfirmed: Boolean = false
}
