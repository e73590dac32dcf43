/*
 * Holds a selected candidate together with a candidate list.
 */
package app.tvdetails

import app.preparation.SelectedCandidate

internal data class Ready(
    val selected: SelectedCandidate,
    val candidates: List<*>
) : FiltersResponseCompanion
