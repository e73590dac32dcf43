/*
 * Request body reporting seconds watched out of the total length; quality and translation default
 * to null.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class WatchProgressUpdateRequest(
    val watchedSeconds: Int,
    val totalSeconds: Int,
    val quality: String? = null,
    val translationId: String? = null,
)
