/*
 * Password login request body, sent with the device's id, type, name and model.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordLoginRequest(
    val login: String,
    val password: String,
    val deviceId: String,
    val deviceType: String,
    val deviceName: String,
    val deviceModel: String
)
