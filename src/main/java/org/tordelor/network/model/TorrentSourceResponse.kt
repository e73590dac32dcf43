/*
 * Describes one torrent source decoded from JSON; absent keys fall back to empty strings, nulls or
 * false.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * videoInfo and torrentMetadata stay raw JSON trees, left unparsed.
 */
@Serializable
data class TorrentSourceResponse(
    val sourceId: String = "",
    val quality: String = "",
    val qualityCategory: String = "",
    val fileSize: Long? = null,
    val torrentUrl: String = "",
    val torrentExpiresAt: String = "",
    val fileIndex: Int? = null,
    val videoInfo: JsonElement? = null,
    val metadataVerified: Boolean = false,
    val torrentMetadata: JsonElement? = null,
)
