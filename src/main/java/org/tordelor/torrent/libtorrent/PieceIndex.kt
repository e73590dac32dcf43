/*
 * The piece index of a session.
 * TorrentSession, the per-torrent stream session, uses it. BackgroundRoomTask asks it where reading
 * stands, whether a move of the files is pending, and has it forget cached pieces through the
 * session's releaser.
 */
package org.tordelor.torrent.libtorrent

import java.io.File

class PieceIndex(
    private val releaser: PieceReleaser,
    private val readPosition: () -> Long,
) {
    /** The folder the session's files are being moved to; while it is set, no background room is freed. */
    @Volatile var pendingMove: File? = null

    /** The read position in the file, in bytes. */
    fun position(): Long = readPosition()

    /**
     * Forgets [pieces] through the releaser; a piece [allowed] refuses stays pending. [onForgotten]
     * runs after the release was applied.
     */
    fun forget(pieces: Collection<Int>, allowed: (Int) -> Boolean, onForgotten: () -> Unit): PieceReleaser.Result {
        val result = releaser.release(pieces, allowed) { "background" }
        onForgotten()
        return result
    }
}
