/*
 * Decodes a stream reply: nodes default to an empty list, and the other fields, including hls, to
 * null.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamResponse(
    val nodes: List<StreamNode> = emptyList(),
    val expiresAt: String? = null,
    val token: String? = null,
    val cookiePath: String? = null,
    val hls: StreamHlsResponse? = null,
)
