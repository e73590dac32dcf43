/*
 * Runs one suspendable session step by kind: 0 waits for the app context to be ready, and any
 * other value starts the libtorrent session.
 */
package org.tordelor.torrent.libtorrent

internal class SessionStepLambda(
    private val kind: Int,
    private val owner: TorrentSession,
) {
    suspend fun run(): Any? {
        return when (kind) {
            0 -> owner.awaitReady()
            else -> owner.libTorrentSession.ensureStarted()
        }
    }
}
