/*
 * The outcome of AuthUseCase.registerDevice as the activation screen shows it: the code to show,
 * or the kind of failure (an HTTP status, a network fault, a certificate fault) with its text.
 */
package app.usecase

import app.anime.DeviceCode
import java.io.IOException
import javax.net.ssl.SSLException
import retrofit2.HttpException

sealed interface RegistrationResult {
    data class Success(val data: DeviceCode) : RegistrationResult
    data class HttpError(val message: String) : RegistrationResult
    data class NetworkError(val message: String) : RegistrationResult
    object SslError : RegistrationResult

    companion object {
        fun of(error: Throwable): RegistrationResult = when (error) {
            is SSLException -> SslError
            is HttpException -> HttpError("Ошибка сервера (${error.code()})")
            is IOException -> NetworkError("Нет соединения с сервером")
            else -> NetworkError(error.message ?: "Не удалось получить код активации")
        }
    }
}
