/*
 * Picks a track-wrapping strategy by constructor. With a MatroskaTrackParser, video tracks get a
 * FrameRateTrackOutput. Without one, audio tracks get an Ac3Reframer. trackOutputs holds the
 * parser or a map depending on the mode, so the cast in FrameRateTrackOutput holds only for mode
 * 0.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ForwardingExtractorOutput
import androidx.media3.extractor.TrackOutput

class MultiModeExtractorOutput private constructor(
    delegate: ExtractorOutput,
    private val mode: Int,
    val trackOutputs: Any,
) : ForwardingExtractorOutput(delegate) {
    constructor(delegate: ExtractorOutput) : this(
        delegate,
        mode = 1,
        trackOutputs = HashMap<Int, TrackOutput>(),
    )

    constructor(
        delegate: ExtractorOutput,
        parser: MatroskaTrackParser,
    ) : this(delegate, mode = 0, trackOutputs = parser)

    override fun track(id: Int, type: Int): TrackOutput = when (mode) {
        0 -> {
            val base = super.track(id, type)
            if (type == C.TRACK_TYPE_VIDEO) FrameRateTrackOutput(base, this, id) else base
        }
        else -> {
            val trackOutputs =
                (trackOutputs as HashMap<Int, TrackOutput>)
            // Only audio wrappers are cached, so a repeat call for an audio id returns the same
            // Ac3Reframer, while other track types are fetched afresh each time.
            trackOutputs[id] ?: run {
                val output = super.track(id, type)
                if (type != C.TRACK_TYPE_AUDIO) {
                    output
                } else {
                    Ac3Reframer(output).also { trackOutputs[id] = it }
                }
            }
        }
    }
}
