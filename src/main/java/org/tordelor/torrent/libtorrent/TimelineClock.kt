/*
 * Clock of a session timeline; TorrentSession gives its timeline the Default one.
 */
package org.tordelor.torrent.libtorrent

interface TimelineClock {
    object Default : TimelineClock
}
