/*
 * How closing a session ended. TorrentSession completes its closeResult with Failed when
 * starting the close throws.
 */
package org.tordelor.torrent.libtorrent

enum class CloseResult {
    Failed,

    /** The session closed and its close work finished. */
    Closed,
}
