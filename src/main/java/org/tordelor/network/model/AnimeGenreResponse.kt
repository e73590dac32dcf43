/*
 * Genre code and name pair; both keys may be absent when decoded.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class AnimeGenreResponse(
    val code: String = "",
    val name: String = "",
)
