/*
 * The device check the source choice rests on: DeviceCodecSupport asks Media3's MediaCodecUtil for
 * the decoders of a format's MIME type, and DecoderSnapshot lists what the device decodes. The
 * device's codec list is Robolectric's ShadowMediaCodecList, given one HEVC and one Dolby Vision
 * decoder here; MediaUtils.checkVideoSupport, the source choice's check of a probed video, asks them.
 */
package app.preparation

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.test.core.app.ApplicationProvider
import app.anime.ParsedVideoInfo
import app.content.MediaUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceCodecSupportTest {
    /**
     * Builds a decoder-only codec entry for one MIME type that advertises a 1920x1080 video
     * format, flexible YUV 420 output and a single profile and level pair, which is all the
     * capability the checks below can find.
     */
    private fun decoder(name: String, mime: String, profile: Int, level: Int) =
        MediaCodecInfoBuilder.newBuilder()
            .setName(name)
            .setIsEncoder(false)
            .setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                    .setIsEncoder(false)
                    .setColorFormats(intArrayOf(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .setProfileLevels(arrayOf(CodecProfileLevel().also { it.profile = profile; it.level = level }))
                    .build(),
            )
            .build()

    @Before
    fun addDecoders() {
        // MediaCodecUtil caches decoder lookups, so the cache is cleared before the list changes;
        // otherwise results from earlier tests could hide these decoders.
        MediaCodecUtil.clearDecoderInfoCache()
        ShadowMediaCodecList.addCodec(
            decoder("OMX.test.hevc", MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain10, CodecProfileLevel.HEVCMainTierLevel51),
        )
        ShadowMediaCodecList.addCodec(
            decoder("OMX.test.dolby", MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION, CodecProfileLevel.DolbyVisionProfileDvheSt, CodecProfileLevel.DolbyVisionLevelUhd30),
        )
    }

    @After
    fun clear() {
        // Resetting the shadow list and the cache again keeps these two decoders out of later
        // tests, such as the Dolby Vision fallback test, which relies on no Dolby Vision decoder
        // being listed.
        ShadowMediaCodecList.reset()
        MediaCodecUtil.clearDecoderInfoCache()
    }

    @Test
    fun aFormatIsPlayableOnlyWhenADecoderTakesIt() {
        val codecs = DeviceCodecSupport(ApplicationProvider.getApplicationContext())
        val hevc = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H265).setWidth(1920).setHeight(1080).build()
        val av1 = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_AV1).setWidth(1920).setHeight(1080).build()

        // The HEVC decoder takes a 1080p HEVC format, while AV1 has no decoder in the list and is
        // refused.
        assertTrue(codecs.supportsFormat(hevc))
        assertFalse(codecs.supportsFormat(av1))
        // No MIME type: unsupported without asking.
        assertFalse(codecs.supportsFormat(Format.Builder().build()))

        // The snapshot holds exactly the two registered MIME types and, for Dolby Vision, only the
        // one profile the fake decoder advertises.
        assertEquals(setOf("video/hevc", "video/dolby-vision"), codecs.snapshot.mimeTypes)
        assertEquals(setOf(CodecProfileLevel.DolbyVisionProfileDvheSt), codecs.snapshot.dolbyVisionProfiles)
    }

    @Test
    fun aProbedVideoIsCheckedAgainstTheDecodersFirstFailureFirst() {
        val codecs = DeviceCodecSupport(ApplicationProvider.getApplicationContext())
        fun video(mime: String, codecString: String? = null, width: Int = 1920, height: Int = 1080) =
            Format.Builder().setSampleMimeType(mime).setCodecs(codecString).setWidth(width).setHeight(height).build()
        // ParsedVideoInfo gets only its hdr field, and the probed tracks have no audio and no seek
        // map, so each result turns on the video format and hdr alone.
        fun check(video: Format?, hdr: String? = null) =
            MediaUtils.checkVideoSupport(ProbedTracks(video, emptyList(), null), ParsedVideoInfo(null, null, null, null, hdr, null), codecs)

        // The assertions follow the check's order: a missing track comes first, then no decoder
        // for the MIME type, then an HEVC decoder that exists but refuses 7680x4320.
        assertEquals(UnsupportedState(UnsupportedReason.NoVideoTrack), check(null))
        assertEquals(UnsupportedState(UnsupportedReason.NoDecoderForCodec), check(video(MimeTypes.VIDEO_AV1)))
        assertEquals(UnsupportedState(UnsupportedReason.FormatRejectedByDecoder), check(video(MimeTypes.VIDEO_H265, width = 7680, height = 4320)))
        // Plain 1080p HEVC is fully supported; after it, spaces around the hdr value still count
        // as Dolby Vision.
        assertEquals(FullSupport, check(video(MimeTypes.VIDEO_H265)))
        // HEVC the server declares as Dolby Vision plays, demoted.
        assertEquals(DemotedState(), check(video(MimeTypes.VIDEO_H265), hdr = " dolby vision "))
        // Profile 5 is refused even though a Dolby Vision decoder is listed, because that decoder
        // advertises only the DvheSt profile.
        assertEquals(UnsupportedState(UnsupportedReason.DolbyVisionProfile5WithoutDecoder), check(video(MimeTypes.VIDEO_DOLBY_VISION, "dvhe.05.06")))
        // Profile 7, which no decoder takes as Dolby Vision, is checked as its HEVC base layer.
        assertEquals(FullSupport, check(video(MimeTypes.VIDEO_DOLBY_VISION, "dvhe.07.06")))
    }
}
