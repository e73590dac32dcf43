/*
 * Body that sends a refresh token; the field has no default, so decoding fails without it.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String)
