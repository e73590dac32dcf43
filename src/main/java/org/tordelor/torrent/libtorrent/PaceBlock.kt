/*
 * Why pacing is blocked for a session, as TorrentSession works it out; Off means pacing is off.
 */
package org.tordelor.torrent.libtorrent

enum class PaceBlock {
    Closed,
    Off,
    Holder,
    Deadlines,
    Epoch,
    Threshold,
    Bitrate,
}
