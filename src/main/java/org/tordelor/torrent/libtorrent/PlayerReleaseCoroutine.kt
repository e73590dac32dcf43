/*
 * Releases the player for one info hash on the session, giving the reason "other-player" for
 * variant 0 and "released" for any other variant.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope

class PlayerReleaseCoroutine(
    val subject: TorrentSession,
    val infoHash: String,
    val variant: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> subject.releasePlayer(infoHash, null, "other-player")
            else -> subject.releasePlayer(infoHash, null, "released")
        }
    }
}
