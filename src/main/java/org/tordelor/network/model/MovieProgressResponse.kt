/*
 * The watch progress of a film inside ContentProgressResponse, in the same fields the episode
 * progress (ServerEpisodeProgress) carries.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class MovieProgressResponse(
    val watchedSeconds: Int = 0,
    val totalSeconds: Int = 0,
    val progressPercent: Float? = null,
    val completedAt: String? = null,
    val updatedAt: String = "",
)
