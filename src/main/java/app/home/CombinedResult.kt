/*
 * Seven load results, one per home section, gathered into a single immutable value.
 */
package app.home

import app.state.PageState as LoadResult

data class CombinedResult(
    @JvmField val featured: LoadResult,
    @JvmField val popular: LoadResult,
    @JvmField val releases: LoadResult,
    @JvmField val newMovies: LoadResult,
    @JvmField val cartoons: LoadResult,
    @JvmField val series: LoadResult,
    @JvmField val anime: LoadResult
)
