/*
 * The sign-in calls the app makes: get a device code, poll it until it turns into tokens, refresh
 * the access token, revoke the session. AuthRepository implements it over LoginApi and SessionApi.
 */
package app.content3

import app.anime.DeviceCode
import app.anime.PollResult
import app.anime.ScaleMode

interface AuthService {
    suspend fun requestDeviceCode(deviceId: String, deviceName: String, deviceModel: String): Result<DeviceCode>

    suspend fun pollForDeviceToken(deviceCode: String): PollResult

    suspend fun refreshAccessToken(): ScaleMode

    suspend fun revokeSession()
}
