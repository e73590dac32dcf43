/*
 * The startup coroutine a TorrentSession launches in its own scope as the last step of its
 * construction, when every field is set: unless the state it was opened in is already closed, it
 * starts the session (clocks, spill cache, start log). The session's mainJob is this coroutine.
 */
package support

import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.TorrentSession
import policy.PlaybackState

class SessionStartup(
    val initialState: PlaybackState,
    val session: TorrentSession,
    val continuation: Any?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (initialState.isClosed()) return
        session.start2()
    }
}
