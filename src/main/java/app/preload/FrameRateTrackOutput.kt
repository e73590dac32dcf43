/*
 * Fills in a missing video frame rate from the per-track frame duration held by the parent's
 * MatroskaTrackParser.
 */
package app.preload

import androidx.media3.common.Format
import androidx.media3.extractor.ForwardingTrackOutput
import androidx.media3.extractor.TrackOutput

class FrameRateTrackOutput(
    private val output: TrackOutput,
    private val parent: MultiModeExtractorOutput,
    private val trackId: Int,
) : ForwardingTrackOutput(output) {
    override fun format(format: Format) {
        val duration =
            (parent.trackOutputs as MatroskaTrackParser).entries[trackId] as Long?
        val resolved = if (format.frameRate == Format.NO_VALUE.toFloat() && duration != null) {
            // A duration of 40,000,000 gives 25.0. Results below 1 or above 240 leave the format
            // unchanged.
            val frameRate = 1_000_000_000.0 / duration
            if (frameRate < 1.0 || frameRate > 240.0) {
                format
            } else {
                format.buildUpon().setFrameRate(frameRate.toFloat()).build()
            }
        } else {
            format
        }
        output.format(resolved)
    }
}
