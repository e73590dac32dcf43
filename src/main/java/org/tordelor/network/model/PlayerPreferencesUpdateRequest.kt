/*
 * Body for updating track choices: a null audioTrack is dropped under default Json settings, while
 * subtitleTrack is always written.
 */
package org.tordelor.network.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PlayerPreferencesUpdateRequest(
    val audioTrack: String? = null,
    // Encoded even when null
    @EncodeDefault
    val subtitleTrack: String? = null,
)
