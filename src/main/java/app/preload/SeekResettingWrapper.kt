/*
 * Wraps an extractor so that its output goes through a TrackingOutput. With a TrackedExtractor
 * (mode 0), init builds the TrackingOutput around that extractor and seek just forwards. With a
 * plain extractor (mode 1), init saves the TrackingOutput it creates in target, and seek clears
 * every tracked state before forwarding. A seek that comes before init has nothing to clear.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import app.io.ForwardingWrapper

class SeekResettingWrapper : ForwardingWrapper {
    // 0: wraps a TrackedExtractor, 1: wraps a plain extractor and resets track states on seek.
    val mode: Int
    /**
     * Holds the TrackedExtractor in mode 0, and the TrackingOutput once init has run in mode 1.
     */
    var target: Any? = null

    constructor(extractor: Extractor) : super(extractor) {
        mode = 1
    }

    constructor(extractor: TrackedExtractor) : super(extractor) {
        mode = 0
        target = extractor
    }

    override fun seek(position: Long, timeUs: Long) {
        when (mode) {
            1 -> {
                val output = target as TrackingOutput?
                if (output != null) {
                    // Clears timestamp, accumulated time and counter so tracking after the seek
                    // does not build on values from before it.
                    for (state in output.trackStates.values) {
                        state.lastTimestampUs = C.TIME_UNSET
                        state.accumulatedUs = 0L
                        state.counter = 0
                    }
                }
                super.seek(position, timeUs)
            }
            else -> super.seek(position, timeUs)
        }
    }

    override fun init(output: ExtractorOutput) {
        when (mode) {
            0 -> super.init(TrackingOutput(output, target as TrackedExtractor))
            else -> {
                val trackingOutput = TrackingOutput(output)
                target = trackingOutput
                super.init(trackingOutput)
            }
        }
    }
}
