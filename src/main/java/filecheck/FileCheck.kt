/*
 * The on-disk measurement an add of a .torrent file makes before the torrent goes to the session
 * (AddTorrentTask): which declared files take part (pad files never do) and how much of each is
 * already on disk under the save directory. The file check may be skipped only for disk-backed
 * storage, and only when every wanted file is on disk with at least its declared size.
 */
package filecheck

import java.io.File
import org.tordelor.torrent.libtorrent.DeclaredFile
import org.tordelor.torrent.libtorrent.DiskStorageStatus
import org.tordelor.torrent.libtorrent.MeasuredDecision

/** One wanted file found on disk: its path and the bytes it holds there. */
data class MeasuredFile(val path: String, val bytes: Long)

/** The declared files that take part in the download: all but the pad files. */
internal fun filterWantedFiles(declared: List<DeclaredFile>): List<DeclaredFile> = declared.filterNot { it.isPad }

/**
 * Measures the wanted files of [declared] under [saveDir] with [sizeOf]. Without disk-backed
 * [status] nothing is measured and the check is not skipped.
 */
internal fun buildDownloadStatus(
    status: DiskStorageStatus?,
    declared: List<DeclaredFile>,
    saveDir: File,
    sizeOf: (File) -> Long,
): MeasuredDecision {
    if (status == null) return MeasuredDecision(emptyList<MeasuredFile>(), false)
    val wanted = filterWantedFiles(declared)
    val found = wanted.mapNotNull { declaredFile ->
        val file = File(saveDir, declaredFile.path)
        if (file.isFile) declaredFile to MeasuredFile(file.path, sizeOf(file)) else null
    }
    val complete = wanted.isNotEmpty() && found.size == wanted.size &&
        found.all { (declaredFile, measured) -> measured.bytes >= declaredFile.sizeBytes }
    return MeasuredDecision(found.map { it.second }, complete)
}
