/*
 * One filter choice: a value read through StringValueSerializer plus a label, each empty when
 * missing.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable
import serializers.StringValueSerializer

@Serializable
data class FilterOptionResponse(
    @Serializable(with = StringValueSerializer::class)
    val value: String = "",
    val label: String = "",
) {
    companion object
}
