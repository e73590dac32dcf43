/*
 * Serializable payload carrying only a device code, the same field DeviceCodeResponse holds.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    val deviceCode: String
)
