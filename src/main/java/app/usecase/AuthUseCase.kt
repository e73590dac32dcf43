/*
 * Starts sign-in by requesting a device code with the three nullable credentials, passed
 * unchanged.
 */
package app.usecase

import app.content3.AuthRepository

class AuthUseCase(private val authRepository: AuthRepository) {
    suspend fun signIn(clientId: String?, clientSecret: String?, sclientId: String?) =
        authRepository.requestDeviceCode(clientId, clientSecret, sclientId)
}
