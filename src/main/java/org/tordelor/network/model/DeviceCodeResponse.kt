/*
 * Serializable holder for a device code, user code, verification URI, expiry and polling interval.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCodeResponse(
    val deviceCode: String,
    val userCode: String,
    val verificationUri: String,
    val expiresIn: Int,
    val interval: Int
)
