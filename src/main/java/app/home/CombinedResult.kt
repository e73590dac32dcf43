/*
 * Seven load results, one per home section, gathered into a single immutable value.
 */
package app.home

import app.state.PageState as LoadResult

data class CombinedResult(
    val featured: LoadResult,
    val popular: LoadResult,
    val releases: LoadResult,
    val newMovies: LoadResult,
    val cartoons: LoadResult,
    val series: LoadResult,
    val anime: LoadResult
)
