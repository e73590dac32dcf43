/*
 * What PieceMismatchFinder makes of stored resume data checked against the files on disk:
 * Verified when every file is long enough for the pieces the data calls complete and no longer
 * than declared, InconsistentState for the first file that is not, or a ContentFailure
 * (Unreadable) when the data could not be parsed at all. ResumeLoader turns it into a
 * ResumeDecision.
 */
package org.tordelor.torrent.libtorrent

sealed interface ResumeVerdict {
    object Verified : ResumeVerdict
}

/** Stored resume data that could not be read at all. */
sealed interface ContentFailure : ResumeVerdict

/**
 * File [fileIndex] is [actualBytes] long on disk, while the completed pieces need
 * [requiredBytes] of it and it is declared [fileLengthBytes] long.
 */
data class InconsistentState(
    val fileIndex: Int,
    val requiredBytes: Long,
    val actualBytes: Long,
    val fileLengthBytes: Long,
) : ResumeVerdict
