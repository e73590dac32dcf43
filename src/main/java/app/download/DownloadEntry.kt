/*
 * Immutable value record for one download, compared field by field, storageKey included.
 */
package app.download

import app.cache2.TorrentCacheKey

data class DownloadEntry(
    val id: String,
    val kind: TransferKind,
    val subject: DownloadSubject,
    val infoHash: String?,
    val state: DownloadState,
    val storageKey: TorrentCacheKey? = null,
)
