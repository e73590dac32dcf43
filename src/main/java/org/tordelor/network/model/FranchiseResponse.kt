/*
 * Serializable franchise model; an absent slug decodes to null and absent items to an empty list.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import serializers.FranchiseItemsSerializer

@Serializable
data class FranchiseResponse(
    val slug: String? = null,
    @Serializable(with = FranchiseItemsSerializer::class)
    val items: List<String> = emptyList(),
)
