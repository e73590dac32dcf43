/*
 * Every field has a default, so a reply missing any key still decodes instead of failing.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerPreferencesResponse(
    val contentId: String = "",
    val seasonNumber: Int? = null,
    val audioTrack: String? = null,
    val subtitleTrack: String? = null,
    val updatedAt: String? = null,
)
