/*
 * Watchlist entry pairing a content item with its addedAt string, which may be missing when
 * decoded.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchlistApiItem(
    val content: ContentItemResponse,
    val addedAt: String = "",
)
