/*
 * Carries an optional video format, a list of audio formats and an optional seek map.
 */
package app.preparation

import androidx.media3.common.Format
import androidx.media3.extractor.SeekMap

data class ProbedTracks(
    val video: Format?,
    val audio: List<Format>,
    val seekMap: SeekMap?,
)
