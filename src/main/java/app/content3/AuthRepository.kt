/*
 * Drives device-code sign-in, token refresh and logout over the login and session APIs, storing
 * results through TokenManager. A caller gets a device code, then polls with it until a poll
 * stores a new token pair. Refresh starts from TokenManager's current refresh token and changes
 * stored tokens only through calls tied to that token; revoke clears only the session generation it
 * started in, even if a refresh rotated the token meanwhile. Failures come back as result values,
 * except coroutine cancellation, which is rethrown.
 */
package app.content3

import app.anime.DeviceCode
import app.anime.PollResult
import app.anime.ScaleMode
import app.network.api.LoginApi
import app.network.api.SessionApi
import app.continuation.TokenManager
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.Mutex
import org.tordelor.network.model.DeviceCodeRequest
import org.tordelor.network.model.DeviceTokenRequest
import org.tordelor.network.model.RefreshRequest
import retrofit2.HttpException

class AuthRepository(
    private val authApi: LoginApi,
    private val tokenManager: TokenManager,
    private val accountAuthApi: SessionApi,
) : AuthService {

    private val revokeCount = AtomicLong()

    private val refreshMutex = Mutex()

    override suspend fun requestDeviceCode(
        deviceId: String,
        deviceName: String,
        deviceModel: String
    ): Result<DeviceCode> {
        // Any exception from the request, HTTP errors included, is returned as Result.failure
        // rather than thrown, except cancellation, which is rethrown.
        return try {
            val resp = authApi.requestDeviceCode(
                DeviceCodeRequest(deviceId = deviceId, deviceName = deviceName, deviceModel = deviceModel)
            )
            Result.success(
                DeviceCode(
                    deviceCode = resp.deviceCode,
                    userCode = resp.userCode,
                    expiresInSeconds = resp.expiresIn,
                    pollIntervalSeconds = resp.interval,
                    verificationUri = resp.verificationUri
                )
            )
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun pollForDeviceToken(deviceCode: String): PollResult {
        return try {
            val response = authApi.pollDeviceToken(DeviceTokenRequest(deviceCode))
            // The status code picks the outcome: 200 stores the tokens, 428 means keep polling,
            // 429 means poll less often, and any other code, such as 403, ends as Denied.
            when (response.code()) {
                200 -> {
                    // A 200 with no body stores nothing and counts as Failed.
                    val tokens = response.body() ?: return PollResult.Failed
                    tokenManager.storeTokensNewGeneration(tokens.accessToken, tokens.refreshToken)
                    PollResult.Success
                }
                428 -> PollResult.Pending
                429 -> PollResult.SlowDown
                else -> PollResult.Denied
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Rethrown so that cancelling the poller stops it instead of reporting Failed.
            throw e
        } catch (_: Exception) {
            PollResult.Failed
        }
    }

    override suspend fun refreshAccessToken(): ScaleMode {
        // With no stored refresh token there is nothing to send, so this returns InvalidToken
        // without a network call.
        val sentRefreshToken = tokenManager.refreshTokenFlow.value
            ?: return ScaleMode.InvalidToken

        return try {
            val response = authApi.refresh(RefreshRequest(sentRefreshToken))

            // If the server sends no new refresh token, the sent one is stored again.
            val effectiveRefreshToken = response.refreshToken ?: sentRefreshToken
            val replaced = tokenManager.replaceTokensIfMatches(
                expectedRefreshToken = sentRefreshToken,
                accessToken = response.accessToken,
                refreshToken = effectiveRefreshToken
            )

            // When the token swap reports no replacement, the result is TransientError, not
            // InvalidToken.
            if (replaced) ScaleMode.Success else ScaleMode.TransientError
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: HttpException) {
            // Codes outside the set, such as 500, give TransientError and leave tokens untouched.
            // A 400, 401 or 403 goes through a clear tied to the sent token, which gives
            // InvalidToken only if that clear succeeds.
            if (e.code() !in retryableStatusCodes) {
                ScaleMode.TransientError
            } else {
                val cleared = tokenManager.clearIfMatches(sentRefreshToken)
                if (cleared) ScaleMode.InvalidToken else ScaleMode.TransientError
            }
        } catch (_: Exception) {
            ScaleMode.TransientError
        }
    }

    override suspend fun revokeSession() {
        // Read before the logout call, so the later clear is tied to the session being revoked.
        val currentGeneration = tokenManager.generationFlow.value
        try {
            revokeCount.incrementAndGet()
            accountAuthApi.logout()
        } catch (_: Exception) {
            // Best-effort revoke; the local session is cleared regardless.
        }
        // A refresh during the call rotates the token but keeps the generation; a new sign-in bumps it.
        if (tokenManager.generationFlow.value == currentGeneration) tokenManager.clear()
    }

    companion object {
        // Status codes for which the sent refresh token is cleared.
        private val retryableStatusCodes = setOf(
            HttpURLConnection.HTTP_BAD_REQUEST,
            HttpURLConnection.HTTP_UNAUTHORIZED,
            HttpURLConnection.HTTP_FORBIDDEN
        )
    }
}
