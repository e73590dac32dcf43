/*
 * Turns each CacheSettingsData into a downstream value chosen by mode, using the storage mode,
 * engine flag and cache manager held by settings. Every mode first resolves a cache mode from the
 * incoming setting. Mode 0 forwards that cache mode. Modes 1 and 2 combine an override flag with a
 * memory-preparation flag.
 */
package app.cache

import app.settings.SettingsEntry as CacheSettingsData
import app.torrent2.PlaybackSession
import app.torrent2.PreparationSetting
import app.tvdetails.CacheModeResolver
import kotlinx.coroutines.flow.FlowCollector

// Mode 0 emits the resolved cache mode; modes 1 and 2 emit a preparation setting
// built from the enabled or the preload override respectively.
class CacheSettingsMapper(
    private val collector: FlowCollector<Any?>,
    private val settings: CacheSettings,
    private val mode: Int,
) : FlowCollector<CacheSettingsData> {
    override suspend fun emit(value: CacheSettingsData) {
        when (mode) {
            0 -> {
                // Only cacheModeSetting comes from the emission; the other two inputs are fixed
                // for the life of settings.
                val cacheMode = CacheModeResolver.resolveCacheMode(
                    value.torrentStorageMode,
                    settings.storageMode,
                    settings.engineConfigured,
                )
                collector.emit(cacheMode)
            }
            1 -> {
                val cacheMode = CacheModeResolver.resolveCacheMode(
                    value.torrentStorageMode,
                    settings.storageMode,
                    settings.engineConfigured,
                )
                // A null override counts as enabled; for example, a null enabledOverride with
                // Memory mode and lazyState true emits PreparationSetting(true, true).
                val enabled = value.pagePreparationEnabled ?: true
                val cacheManager = settings.cacheManager
                // True only when the resolved mode is Memory and lazyState is true right now; it
                // is read once per emission, so a change to lazyState alone produces no new value.
                val memoryPreparation = cacheMode == PlaybackSession.Memory && cacheManager.lazyState.value == true
                collector.emit(
                    PreparationSetting(
                        enabled,
                        memoryPreparation,
                    ),
                )
            }
            else -> {
                val cacheMode = CacheModeResolver.resolveCacheMode(
                    value.torrentStorageMode,
                    settings.storageMode,
                    settings.engineConfigured,
                )
                // Mirrors mode 1, but the first field comes from preloadOverride, which also
                // defaults to true when null.
                val preload = value.nextEpisodePreparationEnabled ?: true
                val cacheManager = settings.cacheManager
                val memoryPreparation = cacheMode == PlaybackSession.Memory && cacheManager.lazyState.value == true
                collector.emit(
                    PreparationSetting(
                        preload,
                        memoryPreparation,
                    ),
                )
            }
        }
    }
}
