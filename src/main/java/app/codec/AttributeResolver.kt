/*
 * What a Dolby Vision profile 7 video needs to play on a device without a Dolby Vision decoder
 * for it. Profile 7 carries an HEVC base layer with the enhancement layer and the RPU metadata in
 * the same samples (HEVC NAL units of types 63 and 62). isEncrypted tells such a track apart (the
 * device's decoders, DeviceCodecSupport, refuse its Dolby Vision format), stripEncryption gives the
 * HEVC format of its base layer, and compactBuffer drops the enhancement-layer and RPU units from
 * a sample in Annex-B form, as the extractors write HEVC samples. FallbackTrackOutput plays the
 * torrent's video through them (CachingExtractorOutput hands it every video track).
 */
package app.codec

import android.media.MediaCodecInfo.CodecProfileLevel
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.preparation.DeviceCodecSupport

object AttributeResolver {
    /** HEVC NAL unit types Dolby Vision uses for its RPU metadata and its enhancement layer. */
    private const val NAL_UNIT_DOLBY_VISION_RPU = 62
    private const val NAL_UNIT_DOLBY_VISION_EL = 63

    /** Whether [format] is Dolby Vision profile 7 that no decoder of the device takes as it is. */
    fun isEncrypted(format: Format, codecs: DeviceCodecSupport): Boolean =
        isProfile7(format) && !codecs.supportsFormat(format)

    /** The HEVC format of a profile 7 track's base layer; null for any other format. */
    fun stripEncryption(format: Format): Format? {
        if (!isProfile7(format)) return null
        // The codecs string names the Dolby Vision profile, which the HEVC decoder must not see.
        return format.buildUpon().setSampleMimeType(MimeTypes.VIDEO_H265).setCodecs(null).build()
    }

    /**
     * Drops the Dolby Vision RPU and enhancement-layer NAL units from the Annex-B sample in the
     * first [length] bytes of [data], moving the units kept to the front; returns the bytes left.
     * Bytes before the first start code stay; a sample with no start code is left whole.
     */
    fun compactBuffer(length: Int, data: ByteArray): Int {
        // Each unit starts at its start code (three bytes, or four with a leading zero).
        val starts = ArrayList<Int>()
        val headers = ArrayList<Int>()
        var i = 0
        while (i + 2 < length) {
            if (data[i].toInt() == 0 && data[i + 1].toInt() == 0 && data[i + 2].toInt() == 1) {
                starts += if (i > 0 && data[i - 1].toInt() == 0) i - 1 else i
                headers += i + 3
                i += 3
            } else {
                i++
            }
        }
        if (starts.isEmpty()) return length
        var written = starts[0]
        for (n in starts.indices) {
            val start = starts[n]
            val end = if (n + 1 < starts.size) starts[n + 1] else length
            val header = headers[n]
            val type = if (header < end) (data[header].toInt() shr 1) and 0x3F else -1
            if (type == NAL_UNIT_DOLBY_VISION_RPU || type == NAL_UNIT_DOLBY_VISION_EL) continue
            System.arraycopy(data, start, data, written, end - start)
            written += end - start
        }
        return written
    }

    private fun isProfile7(format: Format): Boolean =
        MimeTypes.VIDEO_DOLBY_VISION.equals(format.sampleMimeType, ignoreCase = true) &&
            MediaCodecUtil.getCodecProfileAndLevel(format)?.first == CodecProfileLevel.DolbyVisionProfileDvheDtb
}
