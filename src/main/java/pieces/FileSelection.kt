/*
 * Which files of a torrent a stream session has selected; TorrentSession keeps the last one
 * (selectionState) and StreamSession.selection() hands it out. When a preparation becomes
 * playback the session sets the selected file's priority in the selection's storage and flushes
 * it there; its storage quota steps are sized by the bytes the selection still wants and has left.
 */
package pieces

import org.libtorrent4j.Priority

interface FileSelection {
    /** Where the selected files are stored. */
    val storage: FileStorage

    /** The priority the selected files download at. */
    fun priority(): Priority

    /** Bytes of the selection still wanted. */
    fun wantedBytes(): Long

    /** Bytes of the selection not downloaded yet. */
    fun remainingBytes(): Long

    /** True once the selection's file priorities have been set on the torrent. */
    val applied: Boolean
}
