/*
 * Logs decoder, video size, dropped-frame and video-format events from the player's analytics
 * callbacks as "FACT" lines under the PlaybackFacts tag. The video decoder name saved when that
 * decoder initializes is read later, when the video input format changes. At that point the
 * decoder is looked up in the platform codec list to report what it declares it supports for the
 * new format. Codec lookups are cached per decoder name, and the dropped-frame count keeps growing
 * for as long as the listener lives.
 */
package app.player

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener

/**
 * Field-diagnostics listener that records only objective media facts.
 */
class PlaybackFactsLogger : AnalyticsListener {
    /**
     * Cache from decoder name to its platform codec entry, filled lazily by
     * onVideoInputFormatChanged so the codec list is enumerated at most once per listed decoder.
     */
    val mediaCodecInfos = HashMap<String, MediaCodecInfo>()
    /**
     * Name of the most recently initialized video decoder; it stays null until the first video
     * decoder reports initialization.
     */
    var videoDecoderName: String? = null
    /**
     * Running sum of every dropped-frame report; it is never reset by this class.
     */
    var droppedFramesTotal = 0

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // Each report covers only the frames dropped since the previous report, so the sum is kept
        // here; for example, reports of 3 and then 5 log total=3 and then total=8.
        droppedFramesTotal += droppedFrames
        Log.i(
            "PlaybackFacts",
            "FACT dropped frames=$droppedFrames overMs=$elapsedMs total=$droppedFramesTotal " +
                "positionMs=${eventTime.currentPlaybackPositionMs}",
        )
    }

    /**
     * Only the dimensions are logged; the event time and other VideoSize fields are ignored.
     */
    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
        Log.i("PlaybackFacts", "FACT video-size ${videoSize.width}x${videoSize.height}")
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // The audio decoder name is logged but not stored, unlike the video decoder name.
        Log.i("PlaybackFacts", "FACT audio-decoder name=$decoderName")
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // Stored so that later format changes can look up this decoder's declared capabilities.
        videoDecoderName = decoderName
        // These prefixes name the Android platform's software codecs, so "c2.android.avc.decoder"
        // logs software=true and a vendor hardware codec name logs false.
        val softwareOrFallback = decoderName.startsWith("c2.android.") || decoderName.startsWith("OMX.google.")
        Log.i(
            "PlaybackFacts",
            "FACT video-decoder name=$decoderName software=$softwareOrFallback " +
                "initMs=$initializationDurationMs",
        )
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        // If no video decoder has initialized yet, decoder is null and the capability text becomes
        // "decoder-unknown".
        val decoder = videoDecoderName
        val mime = format.sampleMimeType
        // Every failure in the lookup is caught here and logged as "declared-failed:" plus the
        // exception class name, so an exception from the codec APIs never escapes the callback;
        // the return@runCatching exits also end the block early with a reason string.
        val declaredCapability = runCatching {
            when {
                mime == null -> "no-mime"
                decoder == null -> "decoder-unknown"
                else -> {
                    // When the decoder is not found in the regular codec list, the early return
                    // leaves nothing cached, so the next format change searches the list again.
                    val decoderInfo = mediaCodecInfos.getOrPut(decoder) {
                        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { it.name == decoder }
                            ?: return@runCatching "decoder-not-listed"
                    }
                    // The format's MIME type is used to pick this decoder's capabilities, and a
                    // missing video capability set ends the lookup with "no-video-caps".
                    val video = decoderInfo.getCapabilitiesForType(mime).videoCapabilities
                        ?: return@runCatching "no-video-caps"
                    // A non-positive width or height gives "no-size". An unknown frame rate (zero
                    // or negative) gives the frame-rate range the decoder claims for that size.
                    // Otherwise the size and rate are checked together, so 1920x1080 at 60 fps
                    // logs "true" or "false".
                    val size = when {
                        format.width <= 0 || format.height <= 0 -> "no-size"
                        format.frameRate <= 0f ->
                            "fpsRange=${video.getSupportedFrameRatesFor(format.width, format.height)}"
                        else -> video.areSizeAndRateSupported(format.width, format.height, format.frameRate.toDouble()).toString()
                    }
                    // Performance points are only queried on API 29 (Q) and later; a null list
                    // logs "none", and entries are joined with ";".
                    val points = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        video.supportedPerformancePoints?.joinToString(";") { it.toString() } ?: "none"
                    } else {
                        "api<29"
                    }
                    "bitrateRange=${video.bitrateRange} sizeAndRate=$size points=[$points]"
                }
            }
        }.getOrElse { "declared-failed:${it::class.java.simpleName}" }
        // The format facts are logged whatever the capability lookup produced; fields the format
        // leaves unset print as their raw stored values.
        Log.i(
            "PlaybackFacts",
            "FACT video-format mime=$mime codecs=${format.codecs} size=${format.width}x${format.height} " +
                "fps=${format.frameRate} bitrate=${format.bitrate} peak=${format.peakBitrate} " +
                "average=${format.averageBitrate} color=${format.colorInfo} decoder=$decoder " +
                "declared=$declaredCapability",
        )
    }
}
