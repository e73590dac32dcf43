/*
 * Carries an optional video client, a list of audio clients and an optional seek map.
 */
package app.preparation

import app.format.BoundClient
import app.io.BufferCeiling

data class ProbedTracks(
    val video: BoundClient?,
    val audio: List<BoundClient>,
    val seekMap: BufferCeiling?,
)
