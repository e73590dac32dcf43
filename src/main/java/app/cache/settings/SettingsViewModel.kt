/*
 * Exposes settings-screen state as flows held in viewModelScope. Preference values, cache
 * occupancy and limits, cache count, seeding and transfer limits are each read from an injected
 * source. Each one is turned into an o0_2 through t0_2.p, which always gets the same w0_2.a(2)
 * argument plus a per-field value passed last. Private holders are published through wrapping o0_2
 * instances. A background task starts in init, and clearCacheState pairs a clear action with a
 * status that starts at Idle.
 */
package app.cache.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import app.settings.CacheBudgetErrorHandler
import app.settings.CleanupInterval
import app.settings.UserPreferencesRepository
import app.cache.CacheSettings
import app.cache.PieceBitmaps
import app.cache.StageMappingCollector
import app.cache2.AppContext
import app.common.ErrorFallback
import app.config.CacheBudgetFactory
import app.content.ClearCacheStatus
import app.usecase.DelegatingFetcher
import app.player.PlayerBehaviorConfig
import app.torrent.BranchingSuspendLambda
import app.torrent2.PreparationSetting

import app.tv.details.d0

import app.coroutine.e1_2
import app.coroutine.k0_2
import app.coroutine.o0_2
import app.coroutine.t0_2
import app.coroutine.t_2
import app.coroutine.w0_2

@HiltViewModel
class SettingsViewModel(
    userPreferencesRepository: UserPreferencesRepository,
    cacheDataStoreRepository: DelegatingFetcher,
    bufferSizeDataStoreRepository: DelegatingFetcher,
    prefetchSizeDataStoreRepository: DelegatingFetcher,
    torrentCacheManager: AppContext,
    playerBehaviorConfig: PlayerBehaviorConfig,
    torrentSettings: CacheSettings
) : ViewModel() {

    // Репозиторий пользовательских настроек
    val userPreferences: UserPreferencesRepository = userPreferencesRepository

    val bufferSize: DelegatingFetcher = bufferSizeDataStoreRepository
    val prefetchSize: DelegatingFetcher = prefetchSizeDataStoreRepository
    val torrentCacheManager: AppContext = torrentCacheManager

    /**
     * Always true, and nothing in this class changes it.
     */
    val initialized: Boolean = true

    /**
     * The three preference flows read the same preferences source through StageMappingCollector,
     * using integers 6, 7 and 8. The last argument differs per field, for example
     * CleanupInterval.Min5 for cleanupInterval.
     */
    val speedLimit: o0_2 = t0_2.p(
        StageMappingCollector(userPreferencesRepository.preferences, 6),
        viewModelScope,
        w0_2.a(2),
        CacheBudgetFactory.Speed
    )

    val cleanupInterval: o0_2 = t0_2.p(
        StageMappingCollector(userPreferencesRepository.preferences, 7),
        viewModelScope,
        w0_2.a(2),
        CleanupInterval.Min5
    )

    /**
     * Read once at construction, so later changes to torrentSettings.torrentEnabled are not
     * reflected here.
     */
    val torrentEnabled: Boolean = torrentSettings.torrentEnabled

    val torrentDiskLimit: o0_2 = t0_2.p(
        torrentSettings.diskLimit,
        viewModelScope,
        w0_2.a(2),
        torrentSettings.diskLimitDefault
    )

    val startEnabled: o0_2 = t0_2.p(
        StageMappingCollector(userPreferencesRepository.preferences, 8),
        viewModelScope,
        w0_2.a(2),
        true
    )

    /**
     * Unlike the preference flows, this one reads cacheDataStoreRepository.store.state with
     * integer 9, and false is passed last.
     */
    val notifyEnabled: o0_2 = t0_2.p(
        StageMappingCollector(cacheDataStoreRepository.store.state, 9),
        viewModelScope,
        w0_2.a(2),
        false
    )

    /**
     * Starts from EmitContinuation, and outside code reaches it only through cleanStateFlow.
     */
    private val _stateFlow: e1_2 = t0_2.c(EmitContinuation)

    val cleanStateFlow: o0_2 = o0_2(_stateFlow)

    /**
     * Pairs occupancy with cacheSizeLimit through k0_2 and cacheStateFor, wraps the result with
     * CacheBudgetErrorHandler(3, 1, null), and passes FilterOptionResponseCompanion last.
     */
    val cacheStateFlow: o0_2 = t0_2.p(
        t_2(
            k0_2(
                torrentCacheManager.occupancy,
                torrentSettings.cacheSizeLimit,
                ::cacheStateFor
            ),
            CacheBudgetErrorHandler(3, 1, null)
        ),
        viewModelScope,
        w0_2.a(2),
        FilterOptionResponseCompanion
    )

    /**
     * The cache count is wrapped with ErrorFallback(3, 3, null), and null is passed last.
     */
    val cacheCountFlow: o0_2 = t0_2.p(
        t_2(
            torrentSettings.cacheCount,
            ErrorFallback(3, 3, null)
        ),
        viewModelScope,
        w0_2.a(2),
        null
    )

    val seedingFlow: o0_2 = t0_2.p(
        torrentSettings.seeding,
        viewModelScope,
        w0_2.a(2),
        false
    )

    /**
     * Each transfer-limit flow gets its own new PreparationSetting instead of a shared one.
     */
    val downloadLimitFlow: o0_2 = t0_2.p(
        torrentSettings.downloadLimit,
        viewModelScope,
        w0_2.a(2),
        PreparationSetting()
    )

    val uploadLimitFlow: o0_2 = t0_2.p(
        torrentSettings.uploadLimit,
        viewModelScope,
        w0_2.a(2),
        PreparationSetting()
    )

    /**
     * Kotlin runs initializers in declaration order, so this block runs after every flow above is
     * assigned but before clearCacheState and clearCacheStateFlow below are set.
     * BranchingSuspendLambda receives this at that point.
     */
    init {
        // Фоновая задача при создании
        d0.x(
            viewModelScope,
            null,
            null,
            BranchingSuspendLambda(24, null, this),
            3
        )
    }

    // Состояние очистки кэша
    val clearCacheState: PieceBitmaps = run {
        val scope = viewModelScope
        // The action captures this, so it works against this ViewModel's fields.
        val action = GetCombinedFiltersContinuation(this, 1)
        val bitmaps = PieceBitmaps()
        bitmaps.scope = scope
        bitmaps.action = action
        // The status starts at ClearCacheStatus.Idle, and statusFlow wraps this same status
        // object.
        val status: e1_2 = t0_2.c(ClearCacheStatus.Idle)
        bitmaps.status = status
        bitmaps.statusFlow = o0_2(status)
        bitmaps
    }

    /**
     * This must stay below clearCacheState because it reads statusFlow from it. The cast holds
     * because statusFlow was just assigned an o0_2.
     */
    val clearCacheStateFlow: o0_2 = clearCacheState.statusFlow as o0_2
}
