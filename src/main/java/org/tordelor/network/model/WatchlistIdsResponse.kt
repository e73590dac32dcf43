/*
 * Response listing watchlisted content ids; a missing field decodes as an empty list.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchlistIdsResponse(
    val contentIds: List<String> = emptyList(),
)
