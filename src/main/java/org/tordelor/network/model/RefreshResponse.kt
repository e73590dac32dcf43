/*
 * Reply to a refresh: decoding fails without accessToken, while a missing refreshToken becomes
 * null.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(val accessToken: String, val refreshToken: String? = null)
