/*
 * Loads and saves audio and subtitle track choices for a content id and optional season through
 * the preferences API. Failures are logged and turned into a default value or false rather than
 * thrown. At construction it launches SuspendCall kind 0 on a scope built from context, which
 * clears the pending map each time the token generation changes. getPreferences is layered on
 * fetchPreferences, while savePreferences calls the API on its own.
 */
package app.content3

import android.util.Log
import app.anime.PlayerPreferences
import app.continuation.TokenManager
import app.network.api.PlayerPreferencesApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.tordelor.network.model.PlayerPreferencesUpdateRequest

class PlayerPreferencesRepository(
    private val api: PlayerPreferencesApi,
    tokens: TokenManager,
    context: kotlinx.coroutines.CoroutineDispatcher,
) {
    internal val loginEpoch: StateFlow<Long> = tokens.generationFlow
    /**
     * Guarded by lock and emptied whenever loginEpoch emits, so entries never carry over into a
     * new generation.
     */
    internal val pending = java.util.LinkedHashMap<Any, Any>()
    internal val lock = Any()
    internal var lastEpoch = loginEpoch.value

    init {
        // Watches the login epoch for the lifetime of the repository.
        CoroutineScope(kotlinx.coroutines.SupervisorJob() + context).launch {
            SuspendCall(0, this@PlayerPreferencesRepository).run()
        }
    }

    /**
     * Never returns null: when the fetch fails, the result has the same content and season with
     * both tracks null.
     */
    suspend fun getPreferences(contentId: String, seasonNumber: Int?): PlayerPreferences {
        return fetchPreferences(contentId, seasonNumber)
            ?: PlayerPreferences(
                contentId = contentId,
                seasonNumber = seasonNumber,
                audioTrack = null,
                subtitleTrack = null
            )
    }

    suspend fun fetchPreferences(contentId: String, seasonNumber: Int?): PlayerPreferences? {
        return try {
            val response = api.getPlayerPreferences(contentId, seasonNumber, null)
            PlayerPreferences(
                contentId     = response.contentId,
                seasonNumber  = response.seasonNumber,
                audioTrack    = response.audioTrack,
                subtitleTrack = response.subtitleTrack
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("PlayerPreferencesRepo", "Failed to fetch player preferences: ${e.message}")
            null
        }
    }

    suspend fun savePreferences(preferences: PlayerPreferences): Boolean {
        return try {
            api.updatePlayerPreferences(
                preferences.contentId,
                preferences.seasonNumber,
                PlayerPreferencesUpdateRequest(
                    audioTrack = preferences.audioTrack,
                    subtitleTrack = preferences.subtitleTrack
                ),
                null
            )
            // true means only that the call returned without throwing; the response is not
            // inspected.
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("PlayerPreferencesRepo", "Failed to save player preferences: ${e.message}")
            false
        }
    }
}
