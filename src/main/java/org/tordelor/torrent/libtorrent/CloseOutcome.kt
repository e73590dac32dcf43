/*
 * The outcome a plain close publishes when the removal of the torrent was not confirmed by both
 * the removal alert and the data check (ResumeTorrentCoroutine): the native remove did it, or the
 * close failed.
 */
package org.tordelor.torrent.libtorrent

enum class CloseOutcome {
    NativeRemoved,
    Failed,
}
