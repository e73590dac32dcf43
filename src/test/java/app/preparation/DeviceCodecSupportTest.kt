/*
 * The device check the source choice rests on: DeviceCodecSupport asks Media3's MediaCodecUtil for
 * the decoders of a format's MIME type, and DecoderSnapshot lists what the device decodes. The
 * device's codec list is Robolectric's ShadowMediaCodecList, given one HEVC and one Dolby Vision
 * decoder here.
 */
package app.preparation

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.test.core.app.ApplicationProvider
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
        ShadowMediaCodecList.reset()
        MediaCodecUtil.clearDecoderInfoCache()
    }

    @Test
    fun aFormatIsPlayableOnlyWhenADecoderTakesIt() {
        val codecs = DeviceCodecSupport(ApplicationProvider.getApplicationContext())
        val hevc = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H265).setWidth(1920).setHeight(1080).build()
        val av1 = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_AV1).setWidth(1920).setHeight(1080).build()

        assertTrue(codecs.supportsFormat(hevc))
        assertFalse(codecs.supportsFormat(av1))
        // No MIME type: unsupported without asking.
        assertFalse(codecs.supportsFormat(Format.Builder().build()))

        assertEquals(setOf("video/hevc", "video/dolby-vision"), codecs.snapshot.mimeTypes)
        assertEquals(setOf(CodecProfileLevel.DolbyVisionProfileDvheSt), codecs.snapshot.dolbyVisionProfiles)
    }
}
