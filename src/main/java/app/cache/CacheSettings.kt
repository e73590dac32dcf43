/*
 * Derives the cache-related flows from the budget preferences flow, each mapped by a mode number
 * and filtered by distinctUntilChanged. The fixed fields above them are read by
 * CacheSettingsMapper on every emission. chainedCombined is built on combined rather than directly
 * on budget.
 */
package app.cache

import app.settings.PendingInstallRepository
import app.torrent2.PlaybackSession
import app.torrent2.TorrentEngineConfig
import app.tvdetails.AheadPreparationAvailability
import app.tvdetails.CacheModeResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.tordelor.torrent.libtorrent.SettingTransformer
import org.tordelor.torrent.libtorrent.ZeroedBuffer

class CacheSettings(
    userPreferencesRepository: PendingInstallRepository,
    engineConfig: TorrentEngineConfig,
    endTimeMs: SettingTransformer?,
    preparationCapability: ZeroedBuffer,
) {
    /**
     * This is always "memory", so only the user setting and engineConfigured vary in each
     * resolution.
     */
    val storageMode: String = "memory"
    /**
     * This is true only when the engine config supplies a memory player buffer value.
     */
    val engineConfigured: Boolean = engineConfig.memoryPlayerBufferMs != null
    val cacheManager: AheadPreparationAvailability = AheadPreparationAvailability(preparationCapability)
    /**
     * Repeated preference writes that map to an equal result do not reach collectors.
     */
    val budget2: Flow<*> = StageMappingCollector(userPreferencesRepository.budget, 0).distinctUntilChanged()
    public val combined: Flow<*> = CacheBudgetOptionsFlow(
        StageMappingCollector(userPreferencesRepository.budget, 1).distinctUntilChanged(),
        endTimeMs,
    )
    public val chainedCombined: Flow<*> = StageMappingCollector(combined, 2).distinctUntilChanged()
    public val enabledPreparationSetting: Flow<*> =
        CacheSettingFlow(userPreferencesRepository.budget, this, 1).distinctUntilChanged()
    public val cacheMode: Flow<*> = CacheSettingFlow(userPreferencesRepository.budget, this, 0).distinctUntilChanged()
    /**
     * This is resolved once at construction with no user setting, so it ignores later preference
     * changes.
     */
    val withOverrides: PlaybackSession = CacheModeResolver.resolveCacheMode(null, "memory", engineConfigured)
    val totalSize: Flow<*> = StageMappingCollector(userPreferencesRepository.budget, 3).distinctUntilChanged()
    public val preparationSetting: Flow<*> =
        CacheSettingFlow(userPreferencesRepository.budget, this, 2).distinctUntilChanged()

}
