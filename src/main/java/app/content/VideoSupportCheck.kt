/*
 * Whether the device plays a torrent candidate's probed video track (moved here from the helper
 * grab bag MediaUtils.kt, which stays out of the build): TorrentSourceSelector checks each probed
 * candidate with it and passes over one the device can't play. MediaChecks reads the server's
 * declared video info for Dolby Vision.
 */
package app.content

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.anime.ParsedVideoInfo
import app.codec.AttributeResolver
import app.preparation.DemotedState
import app.preparation.DemotionReason
import app.preparation.DeviceCodecSupport
import app.preparation.FullSupport
import app.preparation.ProbedTracks
import app.preparation.UnsupportedReason
import app.preparation.UnsupportedState
import app.preparation.VideoSupport
import java.util.Locale

object MediaUtils {
    /**
     * Each check returns at its first failure, so a track gets a single reason. Dolby Vision
     * tracks go through a profile-specific path. Other tracks must have a mime type, appear in the
     * capability mime list (lowercased) and be accepted by supportsFormat. An HEVC track with
     * Dolby Vision hints in the declared info is demoted, not rejected. FullSupport is returned
     * only when every applicable check passes.
     */
    internal fun checkVideoSupport(
        probed: ProbedTracks,
        declared: ParsedVideoInfo?,
        codecs: DeviceCodecSupport,
    ): VideoSupport {
        // A missing video track ends the check before any codec is queried.
        val video = probed.video ?: return UnsupportedState(
            UnsupportedReason.NoVideoTrack,
        )
        val mime = video.sampleMimeType

        if ("video/dolby-vision".equals(mime, ignoreCase = true)) {
            // If getCodecProfileAndLevel returns null, the profile cannot be read and the track is reported as
            // unsupported.
            val profile = MediaCodecUtil.getCodecProfileAndLevel(video)?.first
                ?: return UnsupportedState(UnsupportedReason.DolbyVisionProfileUnknown)
            if (profile == 128) {
                // Dolby Vision profile 7: only the HEVC base layer is checked.
                if (AttributeResolver.isEncrypted(video, codecs)) {
                    val baseLayer =
                        AttributeResolver.stripEncryption(video)
                            ?: return UnsupportedState(UnsupportedReason.DolbyVisionProfileUnknown)
                    if (!codecs.supportsMimeType("video/hevc", baseLayer)) {
                        return UnsupportedState(UnsupportedReason.NoDecoderForCodec)
                    }
                }
            } else {
                // The profile is read again only when the mime matches the exact lowercase string.
                // A mime differing only in case gives null and therefore always enters the
                // fallback branch.
                val declaredProfile = if (mime == "video/dolby-vision") MediaCodecUtil.getCodecProfileAndLevel(video)?.first else null
                if (declaredProfile == null ||
                    declaredProfile !in codecs.snapshot.dolbyVisionProfiles ||
                    !codecs.supportsFormat(video)
                ) {
                    // Whether the device lists the profile decides which reason is returned for
                    // profile 32.
                    val contains = profile in codecs.snapshot.dolbyVisionProfiles
                    // Dolby Vision profile 5 has no fallback codec.
                    if (profile == 32) {
                        return UnsupportedState(
                            if (contains) UnsupportedReason.FormatRejectedByDecoder
                            else UnsupportedReason.DolbyVisionProfile5WithoutDecoder
                        )
                    }
                    // Any profile other than 128 and 32 that fails the direct checks is still
                    // supported if getAlternativeCodecMimeType yields a mime type that the codecs accept for this
                    // track.
                    val alternativeMime = MediaCodecUtil.getAlternativeCodecMimeType(video)
                    if (alternativeMime == null || !codecs.supportsMimeType(alternativeMime, video)) {
                        return UnsupportedState(UnsupportedReason.NoDecoderForCodec)
                    }
                }
            }
        } else {
            if (mime == null) {
                return UnsupportedState(UnsupportedReason.NoVideoTrack)
            }
            // The lowercased mime is checked against the capability list before supportsFormat is
            // called. This keeps a codec with no decoder separate from a format the decoder
            // rejects.
            if (mime.lowercase(Locale.ROOT) !in codecs.snapshot.mimeTypes) {
                return UnsupportedState(UnsupportedReason.NoDecoderForCodec)
            }
            if (!codecs.supportsFormat(video)) {
                return UnsupportedState(UnsupportedReason.FormatRejectedByDecoder)
            }
            // The HEVC check ignores case. declared may be null and is passed to
            // hasDolbyVisionHints unchanged.
            if ("video/hevc".equals(mime, ignoreCase = true) && MediaChecks.hasDolbyVisionHints(declared)) {
                val reason = DemotionReason.SuspectedUndeclaredDolbyVision
                return DemotedState()
            }
        }
        return FullSupport
    }
}

object MediaChecks {
    /** The server declares the video as Dolby Vision (trimmed, any case), as the source list reads it. */
    fun hasDolbyVisionHints(info: ParsedVideoInfo?): Boolean = info?.hdr?.trim()?.equals("Dolby Vision", ignoreCase = true) == true
}
