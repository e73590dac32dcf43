/*
 * Holds one page of content items kept as raw JSON elements, plus paging metadata.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import serializers.ContentItemsSerializer

/**
 * A missing pagination object becomes a zeroed PaginationResponse.
 */
@Serializable
data class PaginatedContentResponse(
    // Items are read and written by a dedicated list serializer
    @Serializable(with = ContentItemsSerializer::class)
    val items: List<JsonElement> = emptyList(),
    val pagination: PaginationResponse = PaginationResponse()
)
