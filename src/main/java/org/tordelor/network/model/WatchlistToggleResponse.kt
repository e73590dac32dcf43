/*
 * Serializable reply to a watchlist toggle, carrying the item's resulting membership.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchlistToggleResponse(
    val isInWatchlist: Boolean,
)
