/*
 * Wraps catalog API calls as FlowCollector extensions that emit a loading state, then either mapped
 * content items or a failure. Each public extension picks one endpoint with fixed arguments and
 * passes it to emitItems, which always emits exactly two values. Because these extensions are
 * members, callers need an instance in scope, for example with(fetcher).
 */
package app.content3

import app.anime.CatalogSection
import app.content.toContentItem
import kotlinx.coroutines.flow.FlowCollector
import app.state.PageState.Failure
import app.state.PageState.Loading
import app.state.PageState.Success
import app.ui.ContentUtils
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement

class ContentFetchSuspend(private val repository: ContentRepository2) : suspend (FlowCollector<Any>) -> Unit {
    private var kind = 2

    /**
     * The flow body a screen builds with flow(ContentFetchSuspend(repository, null, kind)): kinds 0 to 6
     * are the extensions below in their order, and no kind is the anime row (2).
     */
    constructor(repository: ContentRepository2, completion: Any?, kind: Int = 2) : this(repository) { this.kind = kind }

    override suspend fun invoke(collector: FlowCollector<Any>) = with(collector) {
        when (kind) {
            0 -> featured()
            1 -> newMovies()
            3 -> popularCartoons()
            4 -> popularMovies()
            5 -> popularSection()
            6 -> movieReleases()
            else -> popularAnime()
        }
    }

    /**
     * Emits [Loading], then the fetched items mapped to content items as [Success],
     * or the thrown error as [Failure]. Cancellation is rethrown.
     */
    private suspend fun FlowCollector<Any>.emitItems(fetch: suspend () -> List<Any?>) {
        emit(Loading)
        // The cancellation catch must come before the general one, because CancellationException
        // is itself an Exception and would otherwise become a Failure.
        val result = try {
            Success(fetch().map { (it as JsonElement).toContentItem() })
        } catch (ce: CancellationException) {
            throw ce // never convert cancellation into a failure
        } catch (e: Exception) {
            // Any other Exception is emitted rather than thrown, so the collector never sees it.
            Failure(e)
        }
        emit(result)
    }

    suspend fun FlowCollector<Any>.featured() = emitItems { repository.api.getFeatured(5).items }
    suspend fun FlowCollector<Any>.newMovies() =
        emitItems { repository.api.getNewMovies("compact", 12).items }
    suspend fun FlowCollector<Any>.popularAnime() = emitItems {
        repository.api.getPopularAnime("compact", "all", 12).items
    }
    suspend fun FlowCollector<Any>.popularCartoons() =
        emitItems { repository.api.getPopularCartoons("compact", 12).items }
    suspend fun FlowCollector<Any>.popularMovies() =
        emitItems { repository.api.getPopularMovieList("compact", 12).items }
    suspend fun FlowCollector<Any>.popularSection() =
        emitItems { ContentUtils.loadArtwork(repository.api, CatalogSection.POPULAR.type, "popular").items }
    suspend fun FlowCollector<Any>.movieReleases() = emitItems { repository.api.getMovieReleases("compact", 12).items }
}
