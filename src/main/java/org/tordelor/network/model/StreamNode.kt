/*
 * Holds one stream node; a missing url decodes as an empty string.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamNode(
    val url: String = "",
    val hint: String? = null,
)
