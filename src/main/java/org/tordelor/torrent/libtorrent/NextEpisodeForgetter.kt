/*
 * Acts for one session and one file index to keep that file retained on the native side and to
 * forget pieces through ForgetPieceAction. Both actions call ensureAttached first. retain changes
 * state only while the control gate is open and the session is not displaced, the same condition
 * isActive reports.
 */
package org.tordelor.torrent.libtorrent

import nb.LogLevel
import org.tordelor.common.platform.Platform
import outcome.Outcomes

class NextEpisodeForgetter(
    val session: TorrentSession,
    val fileIndex: Int,
) {
    /** Adds [fileIndex] to the session's retained files and pushes the list to the native side. */
    fun retain() {
        session.ensureAttached()
        synchronized(session.fileLock) {
            if (!session.controlGate.isFinished && !session.displaced) {
                session.retainedFiles.add(fileIndex)
                // The array sent always includes mainFileIndex after the retained files.
                val files = (session.retainedFiles + session.fileIndex).toIntArray()
                session.host.nativeApi.setPiecePolicy(session.handle, session.fileIndex, 2, *files)
            }
        }
    }

    /** Forgets [pieces]; returns how many were forgotten, or 0 on failure. */
    fun forget(pieces: List<*>): Int {
        session.ensureAttached()
        val result = runCatching {
            // The count is the size of the succeeded partition, so pieces that fail to forget
            // lower it without raising.
            Outcomes.partition(ForgetPieceAction(session), pieces).succeeded.size
        }
        // An exception is logged at Warn with the info hash, and the call then returns 0.
        result.exceptionOrNull()?.let { e ->
            val msg = "Next episode forget failed: $e infoHash=${session.infoHash}"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
        }
        return result.getOrDefault(0)
    }

    fun isActive(): Boolean = !session.controlGate.isFinished && !session.displaced

    /**
     * The pieces the native handle has right now, read once from its status; PieceScheduler takes
     * it lazily, only when a round needs it. A piece outside the status's bitfield is not had.
     */
    fun haveNow(): (Int) -> Boolean {
        session.ensureAttached()
        val have = session.handle.status(org.libtorrent4j.TorrentHandle.QUERY_PIECES).pieces()
        val size = have.size()
        return { piece -> piece in 0 until size && have.getBit(piece) }
    }

    /** The scheduler starts filling the next episode: its file is kept on the native side from now on. */
    fun prefetch() {
        retain()
        Platform.current().log(LogLevel.Info, "TorrentSession", "Next episode prefetch: file=$fileIndex infoHash=${session.infoHash}", null)
    }
}
