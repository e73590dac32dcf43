/*
 * Serializable list whose items are handled by ContentItemsSerializer; a missing items key decodes
 * as an empty list.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import serializers.ContentItemsSerializer

@Serializable
internal data class ContentListResponse(
    @Serializable(with = ContentItemsSerializer::class)
    val items: List<Any?> = emptyList(),
)
