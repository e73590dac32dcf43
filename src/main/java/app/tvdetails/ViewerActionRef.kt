/*
 * Bundles many zero-argument actions into one callable object: the integer kind picks a branch,
 * casts the receiver to the type that branch expects and calls into it. Kinds 0 to 6 drive a TV
 * details view model's buffer and playback state, 8 to 10 the home banner, 11 and 12 download
 * deletion, 15 and 16 search, and the rest clocks and torrents. Most branches return Unit, while
 * single-call branches return whatever the callee returns, and any kind that is not listed returns
 * Clock2.now().
 */
package app.tvdetails

import androidx.lifecycle.viewModelScope
import app.tasks.TvSuspendWorker
import app.sync.AwaitDeletionCoroutine
import app.content.ContentJob as CatalogLoadingLambda
import app.actions.PendingAction
import app.home.HomeSuccessState
import app.home.HomeViewModel
import app.downloads.DownloadState
import app.downloads.DownloadViewModel
import app.downloads.StateViewModel
import app.cache2.CachedClock
import app.preload.ClientMediaSource as PreloadMediaSource
import app.filegrid.SearchViewModel
import app.anime.Series
import app.playback.pickStartEpisode
import app.storage2.CacheRootId
import app.storage2.LibraryRootId
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.tordelor.torrent.libtorrent.CacheCoroutine
import org.tordelor.torrent.libtorrent.HybridWindowScheduler
import org.tordelor.torrent.libtorrent.TorrentHandle
import org.tordelor.torrent.libtorrent.TorrentRegistry
import org.tordelor.torrent.libtorrent.TorrentSession
import nb.Clock2

/** No-argument action bound to [receiver]; [kind] selects which member it runs. */
internal class ViewerActionRef(
    private val receiver: Any,
    private val kind: Int,
) : () -> Any? {

    /**
     * Every branch casts the receiver without checking it, so pairing a kind with the wrong
     * receiver type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val vm = receiver as TvDetailsViewModel
            vm.bufferState.update {
                // Only a state the user dismissed becomes compact with its error hidden; a null or
                // undismissed state is returned unchanged.
                it?.takeIf { s -> s.userDismissed }?.copy(compact = true, errorShown = false) ?: it
            }
            Unit
        }

        1 -> {
            val vm = receiver as TvDetailsViewModel
            // A null job and a finished job both count as idle, so the buffer expands only when no
            // fetch is running.
            if (vm.fetchFreshHls == null || vm.fetchFreshHls?.isActive != true) {
                vm.bufferState.update { it?.copy(compact = false) }
            }
            Unit
        }

        2 -> {
            val vm = receiver as TvDetailsViewModel
            val info = vm.bufferState.value
            if (info != null && info.compact) {
                // A fetch starts only from the compact state and only while no earlier fetch is
                // active, so repeated calls never launch parallel fetches.
                if (vm.fetchFreshHls == null || vm.fetchFreshHls?.isActive != true) {
                    vm.fetchFreshHls = vm.viewModelScope.launch(
                        block = TvSuspendWorker(vm, info, null, 22),
                    )
                }
            }
            Unit
        }

        3 -> {
            val vm = receiver as TvDetailsViewModel
            if (vm.bufferState.value != null) vm.resetPlayback()
            Unit
        }

        4 -> {
            (receiver as TvDetailsViewModel).getActiveSource()?.start2()
            Unit
        }
        5 -> {
            val vm = receiver as TvDetailsViewModel
            // Nothing happens unless the UI state is Success holding a Series.
            val item = (vm.uiState.value as? Success)?.content as? Series
            if (item != null) {
                val e = vm.audioTracksFlow.value
                if (!e.isEmpty()) {
                    // When pickStartEpisode returns null, the first track-flow entry is used
                    // instead.
                    val episode = pickStartEpisode(e) ?: e.first()
                    vm.enterState(episode, null)
                } else {
                    // The previous play job is cancelled before the new launch, so only one load
                    // runs at a time.
                    vm.playJob?.cancel(null)
                    vm.playJob = vm.viewModelScope.launch(block = TvSuspendWorker(vm, item, null, 25))
                }
            }
            Unit
        }

        6 -> {
            val vm = receiver as TvDetailsViewModel
            // While the region check reports blocked, the resume prompt, target and duration keep
            // their values and nothing reloads.
            if (!vm.checkRegionBlocked()) {
                vm.resumePrompt.value = null
                vm.resumeTarget.value = null
                vm.durationMs.value = 0L
                vm.reloadCurrentEpisode()
            }
            Unit
        }

        7 -> (receiver as PendingAction).perform()
        8 -> {
            val vm = receiver as HomeViewModel
            vm.viewModelScope.launch(block = CatalogLoadingLambda(true, vm, null))
            vm.restartBannerRotation()
            Unit
        }

        9 -> {
            val vm = receiver as HomeViewModel
            val success = vm.featuredState.value as? HomeSuccessState
            val items = success?.featuredItems
            // Skipping a null or empty list also prevents a modulo by zero.
            if (!items.isNullOrEmpty()) {
                vm.bannerIndexState.value =
                    (((vm.bannerIndexState.value) as Number).toInt() + 1) % items.size
                vm.restartBannerRotation()
            }
            Unit
        }

        10 -> {
            val vm = receiver as HomeViewModel
            val success = vm.featuredState.value as? HomeSuccessState
            val items = success?.featuredItems
            if (!items.isNullOrEmpty()) {
                val index = (vm.bannerIndexState.value as Number).toInt() - 1
                // Adding the size first keeps the result non-negative: with 5 items, index 0 gives
                // -1, then (5 - 1) % 5 = 4.
                vm.bannerIndexState.value = (items.size + index) % items.size
                vm.restartBannerRotation()
            }
            Unit
        }

        11 -> {
            val vm = receiver as DownloadViewModel
            val state = vm.stateFlow.value as DownloadState
            val selected = state.selected
            if (selected != null) {
                val hash = selected.infoHash
                // The candidate is cleared before any checks, so the confirmation closes even when
                // no deletion follows.
                vm.stateFlow.update { it.copy(selected = null) }
                // A new deletion starts only when no other deletion is marked as in progress.
                if (vm.stateFlow.value.deleting == null) {
                    // The entry must still be registered with the same id and info hash, or
                    // nothing is removed.
                    val exists = vm.registry.entryFlow.value.any { it.id == selected.id && it.infoHash == hash }
                    if (exists) {
                        vm.stateFlow.update { it.copy(deleting = selected.id, deleteFailedId = null) }
                        val cache = vm.torrentCache
                        // Removal runs in the torrent cache's scope; its Deferred is then handed
                        // to a view-model coroutine together with the selected entry.
                        val removal = cache.scope.async(block = CacheCoroutine(cache, setOf(hash), null, 10))
                        vm.viewModelScope.launch(
                            block = AwaitDeletionCoroutine(removal, vm, selected),
                        )
                    }
                }
            }
            Unit
        }

        12 -> {
            val vm = receiver as DownloadViewModel
            vm.stateFlow.update { it.copy(selected = null) }
            Unit
        }

        13 -> (receiver as StateViewModel).restartLoad(true)
        14 -> (receiver as PreloadMediaSource).preload()
        15 -> {
            val vm = receiver as SearchViewModel
            vm.queryState.value = ""
            vm.refresh()
            Unit
        }

        16 -> {
            val vm = receiver as SearchViewModel
            val query = vm.queryState.value as String
            // Empty or whitespace-only queries reload the default list instead of searching.
            if (query.isBlank()) vm.refresh() else vm.search(query)
            Unit
        }

        17 -> (receiver as HybridWindowScheduler).readRate()
        19 -> (receiver as CachedClock).getCached()
        20 -> {
            val clock = receiver as CachedClock
            // The cached value is cleared while holding the clock's monitor.
            synchronized(clock) {
                clock.cached = null
            }
            Unit
        }

        21 -> {
            val session = receiver as TorrentRegistry
            // The session is flagged as closing before any torrent is marked.
            session.closing.set(true)
            val pinnedCacheId = "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"
            session.torrents.values
                .filter {
                    val placement = (it as TorrentHandle).getSchedule()?.rootId
                    // For example, cache id X gives "cache:X" and library id L with a null path
                    // gives "library:L:"; a null placement gives no key and never matches.
                    val key = when (placement) {
                        is CacheRootId -> "cache:${placement.namespace}"
                        is LibraryRootId -> "library:${placement.libraryId}:${placement.fileSystemUuid ?: ""}"
                        null -> null
                    }
                    // Only torrents placed in the one pinned cache root are marked closing;
                    // library placements can never match because their prefix differs.
                    key == pinnedCacheId
                }
                .forEach { it.markClosing() }
            Unit
        }

        // Kinds 25 and 26 share the same shutdown request.
        26, 25 -> (receiver as TorrentHandle).requestShutdown()
        27 -> (receiver as TorrentHandle).runDeferredAction()
        else -> Clock2.now()
    }
}
