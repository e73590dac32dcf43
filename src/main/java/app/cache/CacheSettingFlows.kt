/*
 * The flows CacheSettings derives from the settings entry (the SettingsDataFlow of
 * PendingInstallRepository) beyond the plain fields that StageMappingCollector reads:
 * CacheBudgetOptionsFlow turns the chosen CacheBudget into the sizes the budget dialog offers, and
 * CacheSettingFlow reads the storage mode and the two preparation switches as the engine uses them.
 */
package app.cache

import app.anime.CacheBudget
import app.cache2.CacheBudgetOptions
import app.settings.SettingsEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.tordelor.torrent.libtorrent.SettingTransformer

/**
 * Each CacheBudget becomes the current limit (null for no limit) and the offered sizes: the
 * presets that fit the free space, the current limit, then null for "no limit". The default
 * budget takes the largest preset under a quarter of the free space, at least 8 GiB.
 */
internal class CacheBudgetOptionsFlow(
    private val upstream: Flow<*>,
    private val freeSpace: SettingTransformer?,
) : Flow<CacheBudgetOptions> {
    override suspend fun collect(collector: FlowCollector<CacheBudgetOptions>) {
        upstream.collect { value ->
            val freeBytes = freeSpace?.freeBytes()
            val limit: Long? = when (val budget = value as CacheBudget) {
                CacheBudget.Default -> maxOf(8_589_934_592L, PRESETS.lastOrNull { it <= (freeBytes ?: 0L) / 4 } ?: 0L)
                CacheBudget.Unlimited -> null
                is CacheBudget.Bytes -> budget.bytes
            }
            val fitting = if (freeBytes == null) PRESETS else PRESETS.filter { it <= freeBytes }
            val options = (fitting + listOfNotNull(limit)).distinct().sorted() + listOf(null)
            collector.emit(CacheBudgetOptions(limit, ArrayList<Any?>(options)))
        }
    }

    private companion object {
        private const val GIB = 1_073_741_824L
        val PRESETS: List<Long> = listOf(4 * GIB, 8 * GIB, 16 * GIB, 32 * GIB, 64 * GIB, 128 * GIB)
    }
}

/**
 * kind 0: the storage mode the engine plays from (the stored choice, resolved against the build's
 * "memory" default and whether the engine is configured for memory); kind 1: page preparation;
 * kind 2: next-episode preparation (both on unless switched off; memory preparation only in
 * memory mode and where the engine's capability check says yes). CacheSettingsMapper maps each
 * settings entry.
 */
class CacheSettingFlow(
    private val upstream: Flow<*>,
    private val settings: CacheSettings,
    private val kind: Int,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        @Suppress("UNCHECKED_CAST")
        (upstream as Flow<SettingsEntry>).collect(CacheSettingsMapper(collector, settings, kind))
    }
}
