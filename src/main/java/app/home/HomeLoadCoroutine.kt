/*
 * Runs one home-screen job for the view model, chosen by index when launched as a coroutine block.
 * Indexes 0, 1 and 3 collect flows and suspend until the scope is cancelled. Index 2 rotates the
 * banner index in an endless loop that stops when cancelled during delay. Any other index
 * refreshes the upcoming source once.
 */
package app.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onStart

internal class HomeLoadCoroutine(
    private val viewModel: HomeViewModel,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (index) {
            0 -> {
                val vm = viewModel
                val source = vm.continueSource
                source.repository.watchlistIdsFlow.onStart { source.repository.refreshWatchlistIds() }.collect(TvHomeCollector(vm, 0))
            }
            1 -> {
                val vm = viewModel
                vm.appForegroundEvents.events.collect(TvHomeCollector(vm, 1))
            }
            2 -> {
                val vm = viewModel
                val indexState = vm.bannerIndexState
                // Advances the featured banner index every 8 seconds.
                while (true) {
                    delay(8000L)
                    val state = vm.featuredState.value
                    if (state is HomeSuccessState) {
                        val items = state.featuredItems
                        if (!items.isNullOrEmpty()) {
                            // With 3 items, index 2 wraps to 0. An index left over from a longer
                            // list is brought back into range on the next tick.
                            indexState.value = (indexState.value + 1) % items.size
                        }
                    }
                }
            }
            3 -> {
                val vm = viewModel
                vm.trendingSource.cancelOlderThan().collect(TvHomeCollector(vm, 2))
            }
            else -> {
                // Reached by 4 and by any index outside 0 to 3.
                val vm = viewModel
                try {
                    vm.upcomingSource.resync()
                } catch (e: Exception) {
                    // Refresh failures are ignored.
                }
            }
        }
    }
}
