/*
 * One page of watchlist content with its total, page number and limit.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import serialization.WatchlistItemsSerializer

@Serializable
data class WatchlistResponse(
    // The item list is handled by its own serializer rather than the default list serializer.
    @Serializable(with = WatchlistItemsSerializer::class)
    val items: List<ContentItemResponse> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val limit: Int = 0,
)
