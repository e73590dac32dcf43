/*
 * Groups a user code and a device code with an expiry and a polling interval, both in seconds.
 */
package app.anime

data class DeviceCode(
    val userCode: String,
    val deviceCode: String,
    val expiresInSeconds: Int,
    val pollIntervalSeconds: Int,
    val verificationUri: String? = null
)
