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
import app.settings.SlowLoadPatience
import app.settings.UserPreferencesRepository
import app.cache.CacheSettings
import app.cache.PieceBitmaps
import app.cache.StageMappingCollector
import app.cache2.AppContext
import app.common.ErrorFallback
import app.anime.CacheBudget
import app.anime.PlaybackPriority
import app.content.ClearCacheStatus
import app.usecase.DelegatingFetcher
import app.player.PlayerBehaviorConfig
import app.torrent.BranchingSuspendLambda
import app.torrent2.PreparationSetting

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @javax.inject.Inject constructor(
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
    val speedLimit: StateFlow<*> = StageMappingCollector(userPreferencesRepository.budget, 6).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        PlaybackPriority.Speed
    )

    val cleanupInterval: StateFlow<*> = StageMappingCollector(userPreferencesRepository.budget, 7).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        SlowLoadPatience.Min5
    )

    /**
     * Read once at construction, so later changes to torrentSettings.torrentEnabled are not
     * reflected here.
     */
    val torrentEnabled: Boolean = torrentSettings.torrentEnabled

    val torrentDiskLimit: StateFlow<*> = torrentSettings.diskLimit.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        torrentSettings.diskLimitDefault
    )

    val startEnabled: StateFlow<*> = StageMappingCollector(userPreferencesRepository.budget, 8).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        true
    )

    /**
     * Unlike the preference flows, this one reads cacheDataStoreRepository.store.state with
     * integer 9, and false is passed last.
     */
    val notifyEnabled: StateFlow<*> = StageMappingCollector(cacheDataStoreRepository.store.profileFlow, 9).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        false
    )

    /**
     * Starts from EmitContinuation, and outside code reaches it only through cleanStateFlow.
     */
    private val _stateFlow = MutableStateFlow<Any?>(EmitContinuation)

    val cleanStateFlow: StateFlow<*> = _stateFlow.asStateFlow()

    /**
     * Pairs occupancy with cacheSizeLimit through k0_2 and cacheStateFor, wraps the result with
     * CacheBudgetErrorHandler(3, 1, null), and passes FilterOptionResponseCompanion last.
     */
    val cacheStateFlow: StateFlow<*> = combine(
                torrentCacheManager.occupancy,
                torrentSettings.cacheSizeLimit,
                ::cacheStateFor
            ).catch(CacheBudgetErrorHandler(1)).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        FilterOptionResponseCompanion
    )

    /**
     * The cache count is wrapped with ErrorFallback(3, 3, null), and null is passed last.
     */
    val cacheCountFlow: StateFlow<*> = torrentSettings.cacheCount.catch(
            ErrorFallback(3, 3, null)
        ).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        null
    )

    val seedingFlow: StateFlow<*> = torrentSettings.seeding.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        false
    )

    /**
     * Each transfer-limit flow gets its own new PreparationSetting instead of a shared one.
     */
    val downloadLimitFlow: StateFlow<*> = torrentSettings.downloadLimit.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        PreparationSetting()
    )

    val uploadLimitFlow: StateFlow<*> = torrentSettings.uploadLimit.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        PreparationSetting()
    )

    /**
     * Kotlin runs initializers in declaration order, so this block runs after every flow above is
     * assigned but before clearCacheState and clearCacheStateFlow below are set.
     * BranchingSuspendLambda receives this at that point.
     */
    init {
        // Фоновая задача при создании
        viewModelScope.launch(
            block = BranchingSuspendLambda(24, null, this)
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
        val status = MutableStateFlow<Any?>(ClearCacheStatus.Idle)
        bitmaps.status = status
        bitmaps.statusFlow = status.asStateFlow()
        bitmaps
    }

    /**
     * This must stay below clearCacheState because it reads statusFlow from it. The cast holds
     * because statusFlow was just assigned an o0_2.
     */
    val clearCacheStateFlow: StateFlow<*> = clearCacheState.statusFlow as StateFlow<*>

    /**
     * The cache budget as the screen shows it, read through StageMappingCollector variant 1
     * (SettingsEntry.cacheBudget); the app's default until the store answers.
     */
    @Suppress("UNCHECKED_CAST")
    val cacheBudget: StateFlow<CacheBudget> =
        (StageMappingCollector(userPreferencesRepository.budget, 1) as Flow<CacheBudget>).stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            CacheBudget.Default
        )

    /** The budget dialog's choice: null for the default, -1 for no limit, else bytes. */
    fun setCacheBudget(bytes: Long?) {
        viewModelScope.launch { userPreferences.setCacheBudget(bytes) }
    }
}
