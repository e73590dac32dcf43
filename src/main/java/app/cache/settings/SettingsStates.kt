/*
 * The states the settings screen draws from SettingsViewModel: the user's profile (loading, loaded
 * or failed; the subtitles switch lives in it) and the torrent cache (how much it holds against
 * its limit). cacheStateFor pairs the cache manager's occupancy with the limit from CacheSettings.
 */
package app.cache.settings

import app.anime.UserProfile
import app.content.ClearCacheStatus

sealed interface UserProfileState

data object ProfileLoading : UserProfileState

data class ProfileLoaded(val profile: UserProfile) : UserProfileState

data object ProfileFailed : UserProfileState

sealed interface CacheState {
    data object Loading : CacheState

    /** [limitBytes] is null when the cache has no limit. */
    data class Ready(val usedBytes: Long, val limitBytes: Long?) : CacheState
}

/** CacheSettingsKt names the cache state CacheUiState, UiUtils the clear status ClearState. */
typealias CacheUiState = CacheState
typealias ClearState = ClearCacheStatus

fun cacheStateFor(usedBytes: Long, limitBytes: Any?): CacheState = CacheState.Ready(usedBytes, limitBytes as Long?)
