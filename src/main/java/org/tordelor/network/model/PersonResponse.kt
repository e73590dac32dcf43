/*
 * Decodes a person; a missing id or name becomes an empty string, and a missing photo becomes
 * null.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class PersonResponse(
    val id: String = "",
    val name: String = "",
    val photo: String? = null,
)
