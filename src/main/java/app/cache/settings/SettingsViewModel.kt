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
import app.cache2.occupancy
import app.cache2.CacheSized
import app.cache2.storageKey
import app.settings.PreferenceKeys
import app.cache2.AppContext
import app.anime.CacheBudget
import app.cache2.CacheBudgetOptions
import app.anime.PlaybackPriority
import app.content.ClearCacheStatus
import app.usecase.DelegatingFetcher
import app.player.PlayerBehaviorConfig
import app.torrent2.PreparationSetting
import app.settings.SlowLoadPatience as SlowLoad
import app.torrent2.PlaybackSession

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
    val playbackPrioritySupported: Boolean = true

    /**
     * The three preference flows read the same preferences source through StageMappingCollector,
     * using integers 6, 7 and 8. The last argument differs per field, for example
     * CleanupInterval.Min5 for cleanupInterval.
     */
    val playbackPriority: StateFlow<PlaybackPriority> = (StageMappingCollector(userPreferencesRepository.budget, 6) as Flow<PlaybackPriority>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        PlaybackPriority.Speed
    )

    val slowLoadPatience: StateFlow<SlowLoad> = (StageMappingCollector(userPreferencesRepository.budget, 7) as Flow<SlowLoad>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        SlowLoadPatience.Min5
    )

    /**
     * Read once at construction, so later changes to torrentSettings.torrentEnabled are not
     * reflected here.
     */
    val storageModeSupported: Boolean = torrentSettings.engineConfigured

    val storageMode: StateFlow<PlaybackSession> = (torrentSettings.cacheMode as Flow<PlaybackSession>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        torrentSettings.withOverrides
    )

    val autoplay: StateFlow<Boolean> = (StageMappingCollector(userPreferencesRepository.budget, 8) as Flow<Boolean>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        true
    )

    /**
     * Unlike the preference flows, this one reads cacheDataStoreRepository.store.state with
     * integer 9, and false is passed last.
     */
    val subtitles: StateFlow<Boolean> = (StageMappingCollector(cacheDataStoreRepository.store.profileFlow, 9) as Flow<Boolean>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        false
    )

    /**
     * Starts from EmitContinuation, and outside code reaches it only through cleanStateFlow.
     */
    private val _stateFlow = MutableStateFlow<UserProfileState>(ProfileLoading)

    val userProfile: StateFlow<UserProfileState> = _stateFlow.asStateFlow()

    /**
     * Pairs occupancy with cacheSizeLimit through k0_2 and cacheStateFor, wraps the result with
     * CacheBudgetErrorHandler(3, 1, null), and passes FilterOptionResponseCompanion last.
     */
    val cacheState: StateFlow<CacheState> = combine(
                torrentCacheManager.occupancy,
                torrentSettings.chainedCombined as Flow<Long?>,
                CacheStateMapper(this) as suspend (CacheSized, Long?) -> CacheState
            ).catch(CacheBudgetErrorHandler(1)).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        CacheState.Loading
    )

    /**
     * The cache count is wrapped with ErrorFallback(3, 3, null), and null is passed last.
     */
    val cacheBudgetOptions: StateFlow<CacheBudgetOptions?> = (torrentSettings.combined as Flow<CacheBudgetOptions>).catch(
            CacheBudgetErrorHandler(1)
        ).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        null
    )

    val backgroundDownload: StateFlow<Boolean> = (torrentSettings.totalSize as Flow<Boolean>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        false
    )

    /**
     * Each transfer-limit flow gets its own new PreparationSetting instead of a shared one.
     */
    val pagePreparation: StateFlow<PreparationSetting> = (torrentSettings.enabledPreparationSetting as Flow<PreparationSetting>).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        PreparationSetting()
    )

    val nextEpisodePreparation: StateFlow<PreparationSetting> = (torrentSettings.preparationSetting as Flow<PreparationSetting>).stateIn(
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
            block = { loadProfile() }
        )
    }

    // Состояние очистки кэша
    val clearCacheState: PieceBitmaps = run {
        val scope = viewModelScope
        // The action captures this, so it works against this ViewModel's fields.
        val action: suspend () -> Unit = { clearTorrentCache() }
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
    val clearCacheStateFlow: StateFlow<ClearCacheStatus> = clearCacheState.statusFlow as StateFlow<ClearCacheStatus>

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

    fun setAutoplay(enabled: Boolean) {
        viewModelScope.launch { userPreferences.setSwitch(0, enabled) }
    }

    fun setBackgroundDownload(enabled: Boolean) {
        viewModelScope.launch { userPreferences.setSwitch(1, enabled) }
    }

    fun togglePagePreparation(current: PreparationSetting) {
        viewModelScope.launch { userPreferences.setSwitch(3, !current.enabled) }
    }

    fun toggleNextEpisodePreparation(current: PreparationSetting) {
        viewModelScope.launch { userPreferences.setSwitch(2, !current.enabled) }
    }

    fun setPlaybackPriority(priority: PlaybackPriority) {
        viewModelScope.launch { userPreferences.setChoice(PreferenceKeys.playbackPriority, priority.name) }
    }

    fun setSlowLoadPatience(patience: SlowLoad) {
        viewModelScope.launch { userPreferences.setChoice(PreferenceKeys.slowLoadPatience, patience.name) }
    }

    fun setStorageMode(mode: PlaybackSession) {
        viewModelScope.launch { userPreferences.setChoice(PreferenceKeys.torrentStorageMode, mode.name) }
    }

    /** Subtitles live in the user's profile on the backend, not in the local store. */
    fun setSubtitles(enabled: Boolean) {
        viewModelScope.launch { bufferSize.fetchFlagged(enabled) }
    }

    /** Opening the cache window measures the cache again. */
    fun cacheWindowOpened() {
        torrentCacheManager.notifyCacheChanged()
    }

    fun clearCache() {
        clearCacheState.run()
    }

    /** Loads the profile once: the subtitles switch reads it, and the screen shows its state. */
    private suspend fun loadProfile() {
        val result = bufferSize.fetch()
        result.onSuccess { _stateFlow.value = ProfileLoaded(it) }
        result.onFailure { _stateFlow.value = ProfileFailed }
    }

    /**
     * Removes every cached torrent that is not an offline download (CacheManager.isProtected);
     * a torrent the player has open is only marked and goes when the player lets go of it.
     */
    private suspend fun clearTorrentCache() {
        for (row in torrentCacheManager.loadCacheRows()) {
            if (torrentCacheManager.isProtected(row)) continue
            torrentCacheManager.requestRemoval(row.infoHash, row.savePath, row.storageKey())
        }
        torrentCacheManager.notifyCacheChanged()
    }
}
