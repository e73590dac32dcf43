/*
 * Holds one page of watch history: items, total count, page and limit.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import serialization.WatchHistoryItemsSerializer

/**
 * Each field has a default, so missing keys give an empty page.
 */
@Serializable
data class WatchHistoryResponse(
    // The item list goes through its own serializer rather than the default list serializer.
    @Serializable(with = WatchHistoryItemsSerializer::class)
    val items: List<Any> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val limit: Int = 0,
)
