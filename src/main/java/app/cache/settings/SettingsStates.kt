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

/** The loaded profile is the first commit's ProfileSuccessState. */
typealias ProfileLoaded = ProfileSuccessState

data object ProfileFailed : UserProfileState

sealed interface CacheState {
    data object Loading : CacheState
}

/** CacheSettingsKt names the cache state CacheUiState, UiUtils the clear status ClearState. */
typealias CacheUiState = CacheState
typealias ClearState = ClearCacheStatus

/** The measured state is CacheReadyState; its budget is null when the cache has no limit. */
fun cacheStateFor(usedBytes: Long, limitBytes: Any?): CacheState = CacheReadyState(usedBytes, limitBytes as Long?)
