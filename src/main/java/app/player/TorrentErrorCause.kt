/*
 * Finds, in a playback error's cause chain, the first read failure the torrent engine raised (an
 * app.torrent2.DownloadException, as TorrentReader and TorrentInputStream throw them) and gives
 * its TorrentFailure: a silent swarm is TIMEOUT, an unreadable container BROKEN_FILE, anything
 * else FAILURE. PlayerKeyHandler kind 4 classifies torrent errors with it.
 */
package app.player

import app.torrent.TorrentFailure
import app.torrent2.DownloadException
import app.torrent2.FailureKind

class TorrentErrorCause(val failure: TorrentFailure)

fun findFirstMatchingCause(error: Throwable): TorrentErrorCause? {
    var cause: Throwable? = error
    while (cause != null && cause !is DownloadException) {
        cause = cause.cause
    }
    val failure = (cause as? DownloadException ?: return null).failure
    return TorrentErrorCause(
        when (failure) {
            FailureKind.SwarmSilent -> TorrentFailure.TIMEOUT
            FailureKind.UnreadableContainer -> TorrentFailure.BROKEN_FILE
            else -> TorrentFailure.FAILURE
        },
    )
}
