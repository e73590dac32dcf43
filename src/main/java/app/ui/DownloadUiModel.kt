/*
 * The texts a row of the downloads list shows for one DownloadEntry (DownloadListContent), worked
 * out from the entry's state: its status line, the bytes on disk of the total, the rate, the time
 * still needed at that rate, the reason a download ended on a fault, and the share done for the
 * progress bar (null while the total is unknown). A finished download (DownloadQueued, which the
 * Downloads tab shows as "Загружено") is playable, so the details screen may open it offline.
 */
package app.ui

import app.download.DownloadEntry
import app.download.DownloadIdle
import app.download.DownloadQueued
import app.download.Downloading
import app.download.StalledUpdate
import app.download.StopCause
import app.downloads.progressOf
import app.downloads.statusText

data class DownloadUiModel(
    val status: String,
    val size: String?,
    val speed: String?,
    val eta: String?,
    val lastError: String?,
    val progress: Float?,
    val playable: Boolean,
)

fun DownloadEntry.toDownloadUiModel(): DownloadUiModel {
    val s = state
    val size = when (s) {
        is Downloading -> if (s.totalBytes > 0) "${megabytes(s.doneBytes)} из ${megabytes(s.totalBytes)} МБ" else null
        is StalledUpdate -> if (s.totalBytes > 0) "${megabytes(s.totalBytes - s.remainingBytes)} из ${megabytes(s.totalBytes)} МБ" else null
        else -> null
    }
    val rate = if (s is Downloading) s.rateBytesPerSec else 0L
    val speed = if (rate > 0) "${megabytes(rate)} МБ/с" else null
    val eta = if (s is Downloading && rate > 0 && s.totalBytes > s.doneBytes) {
        val seconds = (s.totalBytes - s.doneBytes) / rate
        if (seconds < 60) "Осталось меньше минуты" else "Осталось около ${seconds / 60} мин"
    } else {
        null
    }
    // Stops the viewer, the settings or the network asked for are not faults; the others are.
    val lastError = if (s is DownloadIdle && s.cause !in listOf(StopCause.Viewer, StopCause.Other,
            StopCause.SwitchedOff, StopCause.NoNetwork, StopCause.NetworkUnsuitable)) {
        "Ошибка: ${s.cause.label}"
    } else {
        null
    }
    // The size and the rate have lines of their own, so a running download's status is its percent.
    val status = if (s is Downloading) "Загружается: ${if (s.totalBytes > 0) s.doneBytes * 100 / s.totalBytes else 0}%" else statusText(this)
    return DownloadUiModel(status, size, speed, eta, lastError, progressOf(this), s == DownloadQueued)
}

private fun megabytes(bytes: Long): String = "%.1f".format(bytes / (1024.0 * 1024.0))

/** What the downloads list shows for [entry] (DelegatedFunction opens a playable one). */
fun ContentUtils.toDownloadUiModel(entry: DownloadEntry): DownloadUiModel = entry.toDownloadUiModel()
