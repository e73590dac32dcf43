/*
 * Two suspending lookups of an item's candidates by id: one fetches and awaits the series, the
 * other fetches the candidates directly.
 */
package app.tvdetails

import app.anime.ContentItem

// Fetches the item's candidates and waits for the result.
suspend fun prepareCandidates(viewModel: TvDetailsViewModel, item: ContentItem): Any? {
    val id = item.id
    val candidates = viewModel.fetchItemCandidates(id, null)
    return viewModel.awaitSeries(candidates)
}

suspend fun refreshCandidates(viewModel: TvDetailsViewModel, item: ContentItem): Any? {
    val id = item.id
    return viewModel.fetchCandidates(id)
}
