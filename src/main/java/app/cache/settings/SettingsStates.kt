/*
 * The states the settings screen draws from SettingsViewModel: the user's profile (loading, loaded
 * or failed; the subtitles switch lives in it) and the torrent cache (how much it holds against
 * its limit, or nothing yet). CacheStateMapper pairs the cache manager's occupancy with the limit
 * from CacheSettings.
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

/** No cache folder yet, so nothing is cached (CacheStateMapper's answer to CacheStateUnset). */
data object CacheStateNone : CacheState

/** The compiled CacheStateMapper names CacheState.Loading so. */
typealias FilterOptionResponseCompanion = CacheState.Loading

/** CacheSettingsKt names the cache state CacheUiState, UiUtils the clear status ClearState. */
typealias CacheUiState = CacheState
typealias ClearState = ClearCacheStatus
