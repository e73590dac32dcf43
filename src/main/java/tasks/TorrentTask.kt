/*
 * The check a stream session runs once, on demand, on its own scope (TorrentActionSwitch case
 * 13, the session's lazily started deferredCheck): a failure the session has stored is rethrown,
 * otherwise the answer is whether every verified piece passed (no piece failed its hash check).
 * It keeps the suspend-lambda form its call site builds: the block's kind (29), a completion and
 * the session.
 */
package tasks

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.TorrentSession

class TorrentTask(
    val kind: Int,
    val completion: Continuation<*>?,
    val torrent: TorrentSession,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        torrent.checkNotFailed()
        return torrent.verifyPieces()
    }
}
