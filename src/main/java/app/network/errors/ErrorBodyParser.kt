/*
 * Turns a response's error body text into an ApiErrorBody, or null when the body is absent, blank
 * or cannot be decoded.
 */
package app.network.errors

import retrofit2.HttpException
import kotlinx.serialization.json.Json
import org.tordelor.network.error.ApiErrorBody

object ErrorBodyParser {
    /**
     * Keys that ApiErrorBody lacks are skipped, and lenient mode accepts loosely formed JSON.
     */
    val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun parseErrorBody(response: HttpException): ApiErrorBody? {
        return response.response()?.errorBody()?.source()?.readUtf8()?.let { body ->
            if (body.isNotBlank()) {
                runCatching { json.decodeFromString<ApiErrorBody>(body) }.getOrNull()
            } else null
        }
    }
}
