/*
 * The progress state of a background download that has received nothing for ten seconds or more:
 * the bytes still missing and the total. DownloadStatusEmitter reports it in place of Downloading
 * while the swarm is idle; the registry keeps it as the entry's state until progress resumes.
 */
package app.download

data class StalledUpdate(
    val remainingBytes: Long,
    val totalBytes: Long,
) : DownloadState
