/*
 * How a stop of a TorrentSession ended. The session picks it from the stop progress: stalled and
 * gone first, Saved only when the data was done, verified, saved and forgotten, else Failed.
 */
package org.tordelor.torrent.libtorrent

enum class StopOutcome {
    Stalled,
    Gone,
    Saved,
    Failed,
}
