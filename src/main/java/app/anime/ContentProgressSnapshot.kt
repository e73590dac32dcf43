/*
 * Pairs an optional movie progress point with a mutable ArrayList of episode progress points.
 */
package app.anime

import java.util.ArrayList

data class ContentProgressSnapshot(
    val movie: ProgressPoint?,
    val episodes: ArrayList<ProgressPoint>
)
