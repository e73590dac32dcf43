/*
 * Carries one episode's watch progress: identifiers, watched and total seconds, optional percent
 * and completion time, with every field defaulted when absent.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerEpisodeProgress(
    val episodeId: String = "",
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val episodeTitle: String? = null,
    val watchedSeconds: Int = 0,
    val totalSeconds: Int = 0,
    val progressPercent: Float? = null,
    val completedAt: String? = null,
    val updatedAt: String = "",
)
