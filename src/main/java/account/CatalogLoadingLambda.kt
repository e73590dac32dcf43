/*
 * Loads the home catalogs by combining seven content flows from the view model's repository and
 * passing each combined emission to a HomeStateCollector. On refresh, featuredState is reset to
 * FiltersResponseCompanion before any flow is collected.
 */
package account

import app.content3.ContentFetchSuspend
import app.home.CombineSectionsContinuation
import app.home.CombineSuspendFunction
import app.home.CombinedResult
import app.home.HomeLoadingState
import app.home.LoadStateHandler
import app.home.HomeViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

internal suspend fun loadHomeCatalogs(refresh: Boolean, homeViewModel: HomeViewModel) {
    val repository = homeViewModel.homeRepository
    if (refresh) {
        homeViewModel.featuredState.value = HomeLoadingState
    }
    // Five content flows are merged first, then combined with the two remaining ones.
    val sections = combine(
        flow(ContentFetchSuspend(repository, null, 0)),
        flow(ContentFetchSuspend(repository, null, 4)),
        flow(ContentFetchSuspend(repository, null, 6)),
        flow(ContentFetchSuspend(repository, null, 1)),
        flow(ContentFetchSuspend(repository, null, 3)),
        transform = CombineSuspendFunction(null) as suspend (Any, Any, Any, Any, Any) -> CombinedResult,
    )
    // The outer combine waits in the same way for the merged sections and both remaining flows,
    // and the collector receives the refresh flag with each result.
    combine(
        sections,
        flow(ContentFetchSuspend(repository, null, 5)),
        flow(ContentFetchSuspend(repository, null)),
        CombineSectionsContinuation() as suspend (CombinedResult, Any, Any) -> CombinedResult,
    ).collect(LoadStateHandler(refresh, homeViewModel))
}
