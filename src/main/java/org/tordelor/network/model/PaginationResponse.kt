/*
 * Paging metadata for a content reply; absent fields read as zero.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class PaginationResponse(
    val page: Int = 0,
    val limit: Int = 0,
    val total: Int = 0,
    val totalPages: Int = 0
)
