/*
 * Describes one continue-watching entry returned by the API: the content, an optional episode
 * position, and how much has been watched.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

/**
 * Episode fields stay null and progress fields stay zero when the server omits them.
 */
@Serializable
data class ContinueWatchingApiItem(
    val content: ContentItemResponse,
    val episodeId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val watchedSeconds: Int = 0,
    val totalSeconds: Int = 0,
    val progressPercent: Float = 0f,
    val updatedAt: String = "",
    val isNextUp: Boolean = false
)
