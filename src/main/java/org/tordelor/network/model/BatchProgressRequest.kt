/*
 * Groups several BatchProgressItem entries into one serialized object under items.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
internal data class BatchProgressRequest(
    val items: List<BatchProgressItem>,
)
