/*
 * Holds HLS stream details for decoding; each field defaults to null when its key is absent.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamHlsResponse(
    val quality: String? = null,
    val resolution: String? = null,
    val codec: String? = null,
    val streamHdr: String? = null,
    val dvProfile: Int? = null,
)
