/*
 * Serializable record of seconds watched out of a total for one content item, with optional
 * episode, quality and translation.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
internal data class BatchProgressItem(
    val contentId: String,
    val episodeId: String? = null,
    val watchedSeconds: Int,
    val totalSeconds: Int,
    val quality: String? = null,
    val translationId: String? = null,
)
