/*
 * Pairs the chosen candidate with all scored candidates as a LoadResult.
 */
package app.tvdetails

import app.preparation.SelectedCandidate

internal data class Selected(
    val outcome: SelectedCandidate,
    val candidates: List<ScoredCandidate>,
) : LoadResult
