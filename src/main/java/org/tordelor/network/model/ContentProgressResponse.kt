/*
 * Holds a content item's saved progress: optional movie progress plus per-episode entries,
 * defaulting to empty.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentProgressResponse(
    val contentId: String = "",
    val movieProgress: MovieProgressResponse? = null,
    val episodes: List<ServerEpisodeProgress> = emptyList()
)
