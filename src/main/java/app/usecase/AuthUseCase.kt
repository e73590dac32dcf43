/*
 * Starts sign-in by requesting a device code with the three nullable credentials, passed
 * unchanged.
 */
package app.usecase

import android.os.Build
import app.content3.AuthRepository

class AuthUseCase(private val authRepository: AuthRepository) {
    suspend fun signIn(clientId: String, clientSecret: String, sclientId: String) =
        authRepository.requestDeviceCode(clientId, clientSecret, sclientId)

    /**
     * The activation screen's first step: asks for a device code under this device's id, name
     * ("MANUFACTURER MODEL") and model, and sorts a failure by kind for the message it shows.
     * The request always registers the device as a TV; [platform] only names the caller.
     */
    suspend fun registerDevice(deviceId: String, platform: String): RegistrationResult =
        signIn(deviceId, "${Build.MANUFACTURER} ${Build.MODEL}".trim(), Build.MODEL).fold(
            onSuccess = { RegistrationResult.Success(it) },
            onFailure = { RegistrationResult.of(it) },
        )

    /** One poll of the device code; a 200 has already stored the tokens when this returns. */
    suspend fun pollForDeviceToken(deviceCode: String) = authRepository.pollForDeviceToken(deviceCode)
}
