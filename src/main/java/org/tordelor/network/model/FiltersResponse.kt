/*
 * Groups the filter choices by kind; missing lists decode as empty, while sortOptions stays null
 * to tell "not sent" apart from empty.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class FiltersResponse(
    val genres: List<FilterOptionResponse> = emptyList(),
    val years: List<FilterOptionResponse> = emptyList(),
    val qualities: List<FilterOptionResponse> = emptyList(),
    val sortOptions: List<FilterOptionResponse>? = null,
    val playableAvailable: Boolean = false,
) {
    companion object
}
