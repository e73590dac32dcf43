/*
 * Decodes a password-login reply, and every field becomes null when the reply omits it.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
internal data class PasswordLoginResponse(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val user: UserProfileResponse? = null,
)
