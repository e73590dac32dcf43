/*
 * What the engine is asked to open: a torrent by info hash and source, the file to stream (null
 * lets the engine pick), who asks, where a download starts, the catalogue's running time for
 * the bitrate estimate, and an optional placement on disk. TorrentDownloadService builds one from
 * its start intent; the engine's addTorrent/startStream take it.
 */
package app.torrent2

import app.storage2.TorrentPlacement

internal data class TorrentStreamRequest(
    val infoHash: String,
    val source: StreamSource,
    val fileIndex: Int?,
    val purpose: OwnerPurpose,
    val downloadFromBytes: Long,
    val catalogueDurationMinutes: Int?,
    val requestedPlacement: TorrentPlacement?,
)
