/*
 * The device's video and audio decoders as MediaCodecList lists them, read once: the MIME types
 * they take (lower case) and the Dolby Vision profiles they declare. DeviceCodecSupport builds it
 * lazily; the source checks (MediaUtils.checkVideoSupport) look a track's MIME type and Dolby
 * Vision profile up in it before asking a decoder about the exact format.
 */
package app.preparation

import android.media.MediaCodecInfo
import android.media.MediaCodecList

class DecoderSnapshot {
    val mimeTypes: Set<String>
    val dolbyVisionProfiles: Set<Int>

    init {
        val mimes = LinkedHashSet<String>()
        val profiles = LinkedHashSet<Int>()
        for (codec in MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos) {
            if (codec.isEncoder) continue
            for (type in codec.supportedTypes) {
                mimes += type.lowercase()
                if (type.equals("video/dolby-vision", ignoreCase = true)) {
                    // A broken codec entry must not stop the snapshot; it just adds no profiles.
                    val levels = runCatching { codec.getCapabilitiesForType(type).profileLevels }.getOrNull() ?: continue
                    for (level: MediaCodecInfo.CodecProfileLevel in levels) profiles += level.profile
                }
            }
        }
        mimeTypes = mimes
        dolbyVisionProfiles = profiles
    }
}
