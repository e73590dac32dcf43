/*
 * State of a memory show of a TorrentSession. A withdrawn show no longer counts as the active
 * show, so a new show request may replace it.
 */
package org.tordelor.torrent.libtorrent

enum class ShowState {
    Active,
    Withdrawn,
}
