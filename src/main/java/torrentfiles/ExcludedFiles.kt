/*
 * Which files of a torrent take no part in checking the pieces its resume data claims: pad files,
 * which libtorrent never writes, and files the add parameters mark as not wanted (priority 0),
 * which need not be on disk. PieceCheckTask asks the filter by position in its file list.
 */
package torrentfiles

import org.libtorrent4j.swig.add_torrent_params
import org.tordelor.torrent.libtorrent.DeclaredFile
import java.io.File

internal fun excludedFileFilter(params: add_torrent_params, saveDir: File, files: List<DeclaredFile>): (Int) -> Boolean {
    val priorities = params.get_file_priorities()
    // Read once: the filter is asked for every file and must not see later changes to the params.
    val unwanted = files.indices.filter { i ->
        val index = files[i].index
        index < priorities.size && priorities[index].toInt() == 0
    }.toHashSet()
    return { i -> files[i].isPad || i in unwanted }
}
