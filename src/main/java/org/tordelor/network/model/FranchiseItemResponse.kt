/*
 * One franchise entry: id, slug and title must be present when decoding, kind defaults to "movie",
 * and other missing fields decode as null.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class FranchiseItemResponse(
    val id: String,
    val slug: String,
    val title: String,
    val poster: String? = null,
    val year: Int? = null,
    val kind: String = "movie",
    val ratingShikimori: String? = null,
    val ratingMal: String? = null,
    val seriesStatus: String? = null,
) {
    companion object
}
