/*
 * Serializable playback event body that requires event and contentId, with episodeId defaulting to
 * null.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
internal data class PlaybackEventRequest(
    val event: String,
    val contentId: String,
    val episodeId: String? = null,
)
