/*
 * A view model's start-up job, picked by kind, in the form the view models launch it
 * (viewModelScope.launch(block = ViewModelTask(kind, null, owner))). Kind 5 fills a
 * SectionCatalogViewModel's filter options: the anime section from its own filter call, the others
 * from their statuses and filters. A failed request leaves the options empty; the grid still loads.
 */
package app.tasks

import account.SectionCatalogViewModel
import app.anime.CatalogSection
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class ViewModelTask(
    private val kind: Int,
    private val completion: Any?,
    private val owner: Any,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            5 -> {
                val vm = owner as SectionCatalogViewModel
                val filters = try {
                    if (vm.section == CatalogSection.ANIME) vm.repository.getAnimeFilters()
                    else vm.repository.getCombinedFilters(vm.section)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
                if (filters != null) vm.uiState.update { it.copy(filters = filters) }
            }
            else -> throw IllegalArgumentException("ViewModelTask kind $kind")
        }
    }
}
