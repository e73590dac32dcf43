/*
 * Tracks piece packs of a session: notes forgotten pieces, tells releasable bytes, selects packs
 * to release and names their files.
 */
package org.tordelor.torrent.libtorrent

interface PackTracker {
    fun noteForgotten(pieces: Collection<Int>)
    fun releasableBytes(): Long
    fun selectPacks(releaseBytes: Long, minPackBytes: Long): Any
    fun filesOf(pieces: Any?): Any?
}
