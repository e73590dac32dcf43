/*
 * Saves the segment side of a session when it closes (TorrentSession.closeAndSave): the payload
 * names that are fenced (their release was under way) go to a "fenced" file in the segment
 * directory, so a session opened later keeps them out of its reads. The file is written to a
 * temporary sibling and renamed over the old one; no fenced payload removes the file.
 */
package org.tordelor.torrent.libtorrent

import java.io.File

internal class SegmentSaver {
    /** True when the segment state is on disk as it stands now. */
    fun save(state: SegmentState): Boolean {
        val names = synchronized(state) { state.fenced.sorted() }
        val target = File(state.dir, "fenced")
        if (names.isEmpty()) return !target.exists() || target.delete()
        val tmp = File(state.dir, "fenced.tmp")
        return try {
            tmp.writeText(names.joinToString("\n", postfix = "\n"))
            tmp.renameTo(target)
        } catch (e: java.io.IOException) {
            tmp.delete()
            false
        }
    }
}
