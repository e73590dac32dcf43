/*
 * Serializable genre with a code and a name, each defaulting to empty when missing.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class GenreResponse(
    val code: String = "",
    val name: String = "",
)
