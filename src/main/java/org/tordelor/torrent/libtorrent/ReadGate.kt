/*
 * Gate in front of a TorrentSession's reads: built from the data file, the layout, whether all pieces
 * are finished and the ready deadline. signal wakes the PieceScheduler; lock guards the cursor
 * position (TorrentTask reads it under this lock).
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.channels.Channel

class ReadGate(
    val dataFile: File,
    val layout: Any?,
    val allFinished: Any?,
    val readyDeadline: ReadyDeadline,
    val onHook: Any?,
    val onOpen: Any?,
    val playbackGate: Any?,
    val onClose: Any?,
) {
    val lock = ReentrantLock()
    val signal = Channel<Unit>(Channel.CONFLATED)
}
