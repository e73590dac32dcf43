/*
 * Adds a bearer access token to each request and, on a 401, decides under a lock whether to retry
 * with a newer token, refresh through TokenRefresher, or return the 401. A request tagged with an
 * AuthSessionEpoch is bound to that session: its tokens come from a snapshot of the same epoch,
 * and an epoch change ends the attempt. Refresh and save block the caller through runBlocking,
 * while session clearing is launched in the background.
 */
package app.auth

import app.continuation.TokenManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.GlobalScope
import auth.AuthFailure
import auth.AuthSessionEpoch
import auth.AuthSuccess
import auth.StatusReason
import app.continuation.TokenRefresher
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import okhttp3.Interceptor.Chain
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AuthInterceptor(
    val tokenProvider: TokenManager,
    val tokenRefresher: TokenRefresher,
) : Interceptor {
    /**
     * Holds the (old, new) refresh tokens from the last refresh that rotated the token, or null if
     * the token stayed the same; it is read and written only inside refreshLock.
     */
    var lastTokenPair: Pair<String?, String?>? = null
    val refreshLock = Any()

    override fun intercept(chain: Chain): Response {
        val initialRequest = chain.request()
        // Session epoch the request was tagged with, if any
        val requestEpoch = AuthSessionEpoch::class.java.cast(initialRequest.tag(AuthSessionEpoch::class.java))
        // With a tag, a snapshot from another epoch throws IOException before anything is sent;
        // without one, the provider's live tokens are used, and the snapshot's userName and
        // userEmail serve as access and refresh tokens.
        val currentSnapshot = requestEpoch
            ?.let { epoch ->
                tokenProvider.snapshot().takeIf { it.epoch == epoch }
                    ?: throw IOException("Login session changed")
            }
        val accessToken = if (currentSnapshot == null) tokenProvider.accessToken else currentSnapshot.userName
        val refreshToken = if (currentSnapshot == null) tokenProvider.refreshTokenFlow.value else currentSnapshot.userEmail
        val response = chain.proceed(withBearerToken(initialRequest, accessToken))

        if (response.code != 401) {
            return response
        }

        // Serializing here stops concurrent 401s from each starting their own refresh.
        return synchronized(refreshLock) {
            // Inside the lock, an epoch that changed since sending returns the 401 as is, with no
            // exception.
            val latestSnapshot = requestEpoch
                ?.let { epoch ->
                    tokenProvider.snapshot().takeIf { it.epoch == epoch } ?: return response
                }
            val latestRefreshToken = if (latestSnapshot == null) tokenProvider.refreshTokenFlow.value else latestSnapshot.userEmail
            val tokenPair = Pair(refreshToken, latestRefreshToken)
            // Example: sent with R1, now R2. If lastTokenPair is (R1, R2), this interceptor made
            // the rotation and goes on to retry; otherwise something else changed the session and
            // the 401 is returned.
            val refreshChanged = latestRefreshToken != refreshToken && lastTokenPair != tokenPair
            if (refreshChanged) {
                return response
            }

            val latestAccessToken = if (latestSnapshot == null) tokenProvider.accessToken else latestSnapshot.userName
            // Another thread has already refreshed, so retry once with its access token.
            if (latestAccessToken != null && latestAccessToken != accessToken) {
                response.close()
                return chain.proceed(withBearerToken(initialRequest, latestAccessToken))
            }

            // With no refresh token, the 401 is returned, and if a token had been sent the session
            // is saved for the epoch or cleared in the background.
            val refreshTokenValue = latestRefreshToken ?: run {
                if (accessToken != null) {
                    GlobalScope.launch {
                        if (latestSnapshot != null) {
                            if (tokenProvider.isCurrent(latestSnapshot)) tokenProvider.clear()
                        } else {
                            tokenProvider.clear()
                        }
                    }
                }
                return response
            }
            when (
                val result = runBlocking(EmptyCoroutineContext) {
                    tokenRefresher.refresh(refreshTokenValue)
                }
            ) {
                is AuthSuccess -> {
                    val savedTokens = runBlocking(EmptyCoroutineContext) {
                        if (latestSnapshot != null) {
                            tokenProvider.isCurrent(latestSnapshot) && tokenProvider.replaceTokensIfMatches(
                                expectedRefreshToken = refreshTokenValue,
                                accessToken = result.accessToken,
                                refreshToken = result.refreshToken,
                            )
                        } else {
                            tokenProvider.storeTokens(result.accessToken, result.refreshToken)
                            true
                        }
                    }
                    // A refused epoch save means the new tokens are not used for a retry.
                    if (!savedTokens) return response
                    lastTokenPair = if (refreshTokenValue != result.refreshToken) {
                        Pair(refreshTokenValue, result.refreshToken)
                    } else {
                        null
                    }
                    // For epoch-bound requests the token is reread and the epoch checked again, so
                    // a retry never carries tokens from another session.
                    val retryAccessToken = if (latestSnapshot != null) {
                        val currentSavedSnapshot = tokenProvider.snapshot()
                        if (currentSavedSnapshot.epoch != requestEpoch) return response
                        currentSavedSnapshot.userName ?: return response
                    } else {
                        result.accessToken
                    }

                    response.close()
                    chain.proceed(withBearerToken(initialRequest, retryAccessToken))
                }
                is StatusReason -> {
                    // The clear only happens if the session or refresh token is still the one that
                    // was rejected.
                    GlobalScope.launch {
                        if (latestSnapshot != null) {
                            if (tokenProvider.isCurrent(latestSnapshot)) tokenProvider.clearIfMatches(refreshTokenValue)
                        } else {
                            tokenProvider.clearIfMatches(refreshTokenValue)
                        }
                    }
                    response
                }
                is AuthFailure -> response
            }
        }
    }

    /**
     * A null token leaves the request unchanged.
     */
    fun withBearerToken(request: Request, token: String?): Request {
        return token?.let {
            request.newBuilder().header("Authorization", "Bearer $it").build()
        } ?: request
    }
}
