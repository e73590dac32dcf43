/*
 * Wraps each video track in a FallbackTrackOutput built from the request's DeviceCodecSupport and
 * stores it in the parent's outputsByTrack, so repeated track calls for one id return the same
 * wrapper. Other tracks pass through.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ForwardingExtractorOutput
import androidx.media3.extractor.TrackOutput
import app.preparation.DeviceCodecSupport

class CachingExtractorOutput(
    private val delegate: ExtractorOutput,
    private val parent: CachingExtractor,
    private val config: Lazy<*>,
) : ForwardingExtractorOutput(delegate) {
    override fun track(id: Int, type: Int): TrackOutput {
        val output = delegate
        if (type != C.TRACK_TYPE_VIDEO) {
            return output.track(id, type)
        }
        return parent.outputsByTrack.getOrPut(id) {
            FallbackTrackOutput(output.track(id, type), config.value as DeviceCodecSupport)
        }
    }
}
