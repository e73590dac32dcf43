/*
 * Routes extractor output through CachingExtractorOutput and keeps the video wrappers it creates,
 * keyed by track id.
 */
package app.preload

import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ForwardingExtractor

class CachingExtractor(
    delegate: Extractor,
    private val config: Lazy<*>,
) : ForwardingExtractor(delegate) {
    val outputsByTrack = LinkedHashMap<Int, FallbackTrackOutput>()

    override fun init(output: ExtractorOutput) {
        super.init(CachingExtractorOutput(output, this, config))
    }

    /**
     * Buffered partial samples belong to the old position, so each wrapper is emptied before the
     * seek is passed on.
     */
    override fun seek(position: Long, timeUs: Long) {
        outputsByTrack.values.forEach {
            it.bufferPosition = 0
            it.sampleRanges.clear()
        }
        super.seek(position, timeUs)
    }
}
