/*
 * Decodes an access/refresh token pair; both fields are required, lacking defaults.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
)
