/*
 * Connection state for an active download: the bytes received, the total bytes and the percentage,
 * printed under the name Downloading.
 */
package app.install

import app.manifest.AndroidReleaseManifest

data class DownloadingStatus(
    val manifest: AndroidReleaseManifest,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val percent: Int,
) : ConnectionState {
    override fun toString(): String =
        "Downloading(manifest=$manifest, downloadedBytes=$downloadedBytes, totalBytes=$totalBytes, percent=$percent)"
}
