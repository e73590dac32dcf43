/*
 * Pairs the chosen candidate with all scored candidates as a LoadResult.
 */
package app.tvdetails

import app.preparation.SelectedCandidate

data class Selected(
    val outcome: SelectedCandidate,
    val candidates: List<ScoredCandidate>,
) : LoadResult
