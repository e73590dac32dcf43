/*
 * Account device record for kotlinx.serialization; timestamps stay strings, and name, model and
 * last-active default to null when absent.
 */
package org.tordelor.network.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountDeviceResponse(
    val id: String,
    val deviceId: String,
    val deviceType: String,
    val deviceName: String? = null,
    val deviceModel: String? = null,
    val isActive: Boolean,
    val createdAt: String,
    val lastActiveAt: String? = null,
)
