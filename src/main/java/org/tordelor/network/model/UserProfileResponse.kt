/*
 * Holds a user's profile as decoded with kotlinx.serialization.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

/**
 * Defaults let missing keys decode as empty, null or false.
 */
@Serializable
data class UserProfileResponse(
    val id: String = "",
    val email: String = "",
    val username: String = "",
    val avatarUrl: String? = null,
    val isVerified: Boolean = false,
    val subscriptionType: String = "",
    val createdAt: String = "",
    val subtitlesEnabled: Boolean = false,
)
