/*
 * Request body with one optional subtitle flag, null by default.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileUpdateRequest(
    val subtitlesEnabled: Boolean? = null,
)
