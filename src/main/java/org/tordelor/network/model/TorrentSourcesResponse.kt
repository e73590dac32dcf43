/*
 * Wraps torrent sources; an absent items key decodes to an empty list.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class TorrentSourcesResponse(
    val items: List<TorrentSourceResponse> = emptyList(),
)
