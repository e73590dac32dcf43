/*
 * What a piece window plans from (SessionAccessor.plan): the file layout, where the plan starts and
 * how many pieces it spans, the pieces already planned, the protected pieces the states track, and
 * the window's coverage.
 */
package pieces

import app.cache3.FileLayout

class PlanInput(
    val layout: FileLayout,
    val startOffset: Long,
    val pieceCount: Int,
    val planned: Set<Int>,
    val tracked: Set<Int>,
    /** As the session's buildCoverage returns it. */
    val coverage: Any?,
)
