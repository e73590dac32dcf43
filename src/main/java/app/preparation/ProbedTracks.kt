/*
 * Carries an optional video client, a list of audio clients and an optional seek map.
 */
package app.preparation

import androidx.media3.common.Format as BoundClient
import androidx.media3.extractor.SeekMap as BufferCeiling

data class ProbedTracks(
    val video: BoundClient?,
    val audio: List<BoundClient>,
    val seekMap: BufferCeiling?,
)
