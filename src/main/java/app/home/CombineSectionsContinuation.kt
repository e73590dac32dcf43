package app.home

import app.state.PageState as LoadResult

// Replaces the series and anime sections of a combined result
class CombineSectionsContinuation : suspend (CombinedResult, LoadResult, LoadResult) -> CombinedResult {
    /**
     * The first five sections are copied unchanged into a new instance. The passed result is never
     * modified, so callers must use the return value.
     */
    override suspend fun invoke(result: CombinedResult, series: LoadResult, anime: LoadResult): CombinedResult {
        val featured = result.featured
        val popular = result.popular
        val releases = result.releases
        val newMovies = result.newMovies
        val cartoons = result.cartoons
        return CombinedResult(featured, popular, releases, newMovies, cartoons, series, anime)
    }
}
