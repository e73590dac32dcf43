/*
 * Request body asking for a device code, identifying the device by id, type, name and model.
 */
package org.tordelor.network.model

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class DeviceCodeRequest(
    val deviceId: String,
    @Required val deviceType: String = "tv",
    val deviceName: String,
    val deviceModel: String
)
