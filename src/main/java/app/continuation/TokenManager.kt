/*
 * Holds the sign-in tokens plus a generation counter so callers can tell whether tokens they read
 * are still current. snapshot() captures generation and both tokens under one lock, and
 * isCurrent() later checks a snapshot against the live values. clear() and
 * storeTokensNewGeneration() bump the generation, while storeTokens() and replaceTokensIfMatches()
 * swap tokens within it.
 */
package app.continuation

import android.content.SharedPreferences
import android.util.Log
import auth.AuthSessionEpoch
import auth.AuthSnapshot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages access and refresh tokens.
 *
 * Access token: kept in memory only.
 * Refresh token: persisted in the encrypted preferences.
 */
class TokenManager(private val encryptedPrefs: SharedPreferences) {

    /**
     * Guards multi-step changes so snapshots and the compare-and-set methods see generation and
     * tokens change together.
     */
    private val lock = Any()
    private val generation = MutableStateFlow(0L)
    val generationFlow: StateFlow<Long> = generation.asStateFlow()

    val refreshTokenFlow: MutableStateFlow<String?> = MutableStateFlow(
        try {
            encryptedPrefs.getString(KEY_REFRESH_TOKEN, null)
        } catch (e: SecurityException) {
            // A stored token that cannot be decrypted starts the manager signed out instead of
            // failing construction.
            Log.w(TAG, "Failed to decrypt refresh token, treating as absent: ${e.message}")
            null
        }
    )
    val refreshTokenSource: StateFlow<String?> = refreshTokenFlow.asStateFlow()

    @Volatile
    var accessToken: String? = null
        private set

    fun snapshot(): AuthSnapshot = synchronized(lock) {
        AuthSnapshot(
            epoch = AuthSessionEpoch(generation.value),
            userName = accessToken,
            userEmail = refreshTokenFlow.value
        )
    }

    fun clear() = synchronized(lock) {
        accessToken = null
        encryptedPrefs.edit().remove(KEY_REFRESH_TOKEN).apply()
        refreshTokenFlow.value = null
        generation.value = generation.value + 1
    }

    /**
     * Clears only while the stored refresh token is still the given one, so a caller holding an
     * outdated token cannot wipe newer ones.
     */
    fun clearIfMatches(refreshToken: String?): Boolean = synchronized(lock) {
        if (refreshTokenFlow.value != refreshToken) return@synchronized false
        clear()
        true
    }

    /**
     * The snapshot's access token is not compared; generation and refresh token decide.
     */
    fun isCurrent(snapshot: AuthSnapshot): Boolean =
        snapshot.epoch.value == generation.value && snapshot.userEmail == refreshTokenFlow.value

    fun storeTokens(accessToken: String, refreshToken: String) {
        this.accessToken = accessToken
        encryptedPrefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply()
        refreshTokenFlow.value = refreshToken
    }

    /**
     * Bumping the generation makes every snapshot taken before this call no longer current.
     */
    fun storeTokensNewGeneration(accessToken: String, refreshToken: String) = synchronized(lock) {
        storeTokens(accessToken, refreshToken)
        generation.value = generation.value + 1
    }

    /** Stores both tokens only if the persisted refresh token still equals [expectedRefreshToken]. */
    fun replaceTokensIfMatches(
        expectedRefreshToken: String,
        accessToken: String,
        refreshToken: String
    ): Boolean = synchronized(lock) {
        if (refreshTokenFlow.value != expectedRefreshToken) return@synchronized false
        storeTokens(accessToken, refreshToken)
        true
    }

    companion object {
        private const val TAG = "TokenManager"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
    }
}
