/*
 * Serializable episode record where every property has a default, so decoding accepts payloads
 * that omit fields.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

/**
 * Absent flags decode as available with video.
 */
@Serializable
data class EpisodeResponse(
    val id: String = "",
    val episodeNumber: Int = 0,
    val title: String = "",
    val duration: String? = null,
    val durationMinutes: Int? = null,
    val still: String? = null,
    val isAvailable: Boolean = true,
    val hasVideo: Boolean = true,
    val airDate: String? = null,
    val status: String? = null
)
