/*
 * Describes one torrent option for a source: quality, byte size if known, a torrent URL with an
 * expiry string, an optional file index, a metadata-verified flag, and parsed video and torrent
 * details.
 */
package app.anime

data class TorrentCandidate(
    val sourceId: String,
    val quality: String,
    val qualityCategory: String,
    val fileSizeBytes: Long?,
    val torrentUrl: String,
    val torrentExpiresAt: String,
    val fileIndex: Int?,
    val metadataVerified: Boolean,
    val videoInfo: ParsedVideoInfo?,
    val torrentMetadata: TorrentMetadataDescriptor?
)
