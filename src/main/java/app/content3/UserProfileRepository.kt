/*
 * Keeps the user profile as observable state that stays consistent between server refreshes and
 * optimistic subtitle updates. Both methods bump sessionVersion under one lock, and an update also
 * raises refreshVersion, so a refresh started before an update cannot publish its older server
 * copy afterwards.
 */
package app.content3

import app.anime.UserProfile
import app.network.api.UserProfileApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.tordelor.network.model.UserProfileUpdateRequest
import java.util.concurrent.CancellationException

class UserProfileRepository(private val userApi: UserProfileApi) {
    private val profileState = MutableStateFlow<UserProfile?>(null)
    val profileFlow = profileState.asStateFlow()
    private val lock = Any()
    /**
     * Incremented by every refresh and update, giving each call a unique, increasing version.
     */
    private var sessionVersion: Long = 0
    /**
     * Lowest version still allowed to publish; a refresh whose version is below it is discarded.
     */
    private var refreshVersion: Long = 0

    suspend fun refreshProfile(): Result<UserProfile> {
        // The session id is fixed at 0; requests are ordered by sessionVersion.
        val (sessionSnapshot, requestVersion) = synchronized(lock) {
            sessionVersion++
            0L to sessionVersion
        }

        return try {
            val response = userApi.getProfile()
            val profile = UserProfile(
                username = response.username,
                email = response.email,
                subtitlesEnabled = response.subtitlesEnabled,
                isVerified = response.isVerified
            )
            synchronized(lock) {
                if (sessionSnapshot != 0L) return Result.failure(IllegalStateException("Profile session changed"))
                // Example: a refresh gets version 1, then an update sets both counters to 2; when
                // the refresh returns, 1 < 2, so its result is dropped and the optimistic value
                // stays.
                if (requestVersion < refreshVersion) return Result.failure(IllegalStateException("Profile refresh superseded"))
                refreshVersion = requestVersion
                profileState.value = profile
            }
            Result.success(profile)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateProfile(subtitlesEnabled: Boolean): Result<Unit> {
        val snapshot: UserProfile?
        val session: Long
        synchronized(lock) {
            snapshot = profileState.value
            sessionVersion++
            refreshVersion = sessionVersion
            // Applied before the request so observers see the change at once; it has no effect
            // while the profile is still null.
            profileState.update { it?.copy(subtitlesEnabled = subtitlesEnabled) }
            session = sessionVersion
        }

        fun restore() {
            synchronized(lock) {
                // Puts back the profile captured before the optimistic change, unless a newer
                // update or refresh has published since.
                if (refreshVersion == session) profileState.value = snapshot
            }
        }

        return try {
            userApi.updateProfile(UserProfileUpdateRequest(subtitlesEnabled = subtitlesEnabled))
            Result.success(Unit)
        } catch (e: CancellationException) {
            restore()
            throw e
        } catch (e: Exception) {
            restore()
            Result.failure(e)
        }
    }
}
