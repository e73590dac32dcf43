/*
 * Holds the downloads screen state in a MutableStateFlow, seeded at construction from the
 * registry's current entry list, and exposes it read-only as state. The two coroutines started in
 * init run in viewModelScope and end when the ViewModel is cleared.
 */
package app.downloads

import app.cache.SettingsStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.cache2.CacheManager
import app.cache2.DownloadCache
import app.download.DownloadEntry
import app.download.DownloadRegistry
import app.torrent.download.BackgroundDownloader as DownloadController

@HiltViewModel
class DownloadViewModel @Inject constructor(
    val registry: DownloadRegistry,
    settings: SettingsStore,
    val controller: DownloadController,
    val cache: DownloadCache,
) : ViewModel() {
    /**
     * The other four DownloadState arguments start null; writers such as DownloadStateUpdater go
     * through stateFlow.
     */
    val stateFlow: MutableStateFlow<DownloadState> = MutableStateFlow(
        DownloadState(
            registry.entryFlow.value as List<DownloadEntry>,
            null, null, null, null,
        )
    )
    val state: StateFlow<DownloadState> = stateFlow.asStateFlow()

    init {
        viewModelScope.launch { registry.entryFlow.collect(DownloadStateUpdater(this@DownloadViewModel, 0)) }
        viewModelScope.launch { settings.backgroundDownloadEnabled.collect(DownloadStateUpdater(this@DownloadViewModel, 1)) }
    }

    /** The torrent cache the confirmed deletion clears its info hash from (ViewerActionRef kind 11). */
    val torrentCache: CacheManager get() = cache.cacheManager
}
