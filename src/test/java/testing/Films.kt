/*
 * The film the torrent tests seed, as a torrent's video file is: an MP4 (moov before mdat) with a
 * 320x240 MPEG-4 Part 2 video track at 25 fps (identical 8-byte VOPs, all sync samples) and a
 * silent MPEG-1 layer III audio track (silentMp3, which the node tests serve as HLS segments),
 * and the device's decoders in Robolectric's codec list: one for that video (withVideoDecoder,
 * whose default codec passes buffers through) and an MP3 one (withAudioDecoder, for 48 kHz MP3,
 * which gives each frame its 1152 samples of silent PCM, so the audio written matches the frames'
 * timestamps; the torrent tests give none, so the film's audio is left unplayed). Under Robolectric the
 * player needs no surface: it skips the frames in step with the clock.
 */
package testing

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

private fun box(type: String, vararg parts: ByteArray): ByteArray {
    val body = parts.fold(ByteArray(0)) { a, b -> a + b }
    return bytes { writeInt(8 + body.size); writeBytes(type); write(body) }
}

private fun bytes(block: DataOutputStream.() -> Unit): ByteArray = ByteArrayOutputStream().also { DataOutputStream(it).block() }.toByteArray()

private fun full(type: String, flags: Int, vararg parts: ByteArray) = box(type, bytes { writeInt(flags) }, *parts)

private val matrix = bytes { for (v in intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)) writeInt(v) }

private fun esds(objectType: Int, streamType: Int, info: ByteArray?): ByteArray {
    val config = bytes { writeByte(objectType); writeByte(streamType shl 2 or 1); write(ByteArray(11)); if (info != null) { writeByte(5); writeByte(info.size); write(info) } }
    val es = bytes { writeShort(1); writeByte(0); writeByte(4); writeByte(config.size); write(config); writeByte(6); writeByte(1); writeByte(2) }
    return full("esds", 0, bytes { writeByte(3); writeByte(es.size); write(es) })
}

private fun track(id: Int, timescale: Int, durationMs: Long, handler: String, entry: ByteArray, sizes: List<Int>, delta: Int, offset: Int, width: Int = 0, height: Int = 0): ByteArray {
    val video = handler == "vide"
    val stbl = box(
        "stbl",
        full("stsd", 0, bytes { writeInt(1) }, entry),
        full("stts", 0, bytes { writeInt(1); writeInt(sizes.size); writeInt(delta) }),
        full("stsc", 0, bytes { writeInt(1); writeInt(1); writeInt(sizes.size); writeInt(1) }),
        full("stsz", 0, bytes { writeInt(0); writeInt(sizes.size); sizes.forEach { writeInt(it) } }),
        full("stco", 0, bytes { writeInt(1); writeInt(offset) }),
    )
    val header = if (video) full("vmhd", 1, ByteArray(8)) else full("smhd", 0, ByteArray(4))
    val minf = box("minf", header, box("dinf", full("dref", 0, bytes { writeInt(1) }, full("url ", 1))), stbl)
    val mdia = box(
        "mdia",
        full("mdhd", 0, bytes { writeInt(0); writeInt(0); writeInt(timescale); writeInt(sizes.size * delta); writeShort(0x55c4); writeShort(0) }),
        full("hdlr", 0, bytes { writeInt(0); writeBytes(handler); write(ByteArray(13)) }),
        minf,
    )
    val tkhd = full("tkhd", 3, bytes {
        writeInt(0); writeInt(0); writeInt(id); writeInt(0); writeInt(durationMs.toInt()); write(ByteArray(8))
        writeShort(0); writeShort(0); writeShort(if (video) 0 else 0x100); writeShort(0); write(matrix)
        writeInt(width shl 16); writeInt(height shl 16)
    })
    return box("trak", tkhd, mdia)
}

/** [frames] silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 26 ms and 417 bytes each); 77 make two seconds. */
fun silentMp3(frames: Int = 77): ByteArray {
    val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x44 }
    return ByteArray(417 * frames).also { out -> repeat(frames) { System.arraycopy(frame, 0, out, it * 417, 417) } }
}

/** The film: [seconds] seconds of 320x240 MPEG-4 video at 25 fps and silent audio. */
fun film(seconds: Int = 20): ByteArray {
    val fps = 25
    val width = 320
    val height = 240
    val audioFrames = seconds * 44100 / 1152
    val picture = byteArrayOf(0, 0, 1, 0xB6.toByte(), 0x10, 0, 0, 0)
    val videoEntry = box("mp4v", bytes {
        write(ByteArray(6)); writeShort(1); write(ByteArray(16)); writeShort(width); writeShort(height)
        writeInt(0x480000); writeInt(0x480000); writeInt(0); writeShort(1); write(ByteArray(32)); writeShort(0x18); writeShort(-1)
    }, esds(0x20, 4, byteArrayOf(0, 0, 1, 0xB0.toByte(), 1, 0, 0, 1, 0xB5.toByte(), 9)))
    val audioEntry = box("mp4a", bytes {
        write(ByteArray(6)); writeShort(1); write(ByteArray(8)); writeShort(2); writeShort(16); writeInt(0); writeInt(44100 shl 16)
    }, esds(0x6B, 5, null))
    fun moov(mdatStart: Int) = box(
        "moov",
        full("mvhd", 0, bytes {
            writeInt(0); writeInt(0); writeInt(1000); writeInt(seconds * 1000); writeInt(0x10000); writeShort(0x100); write(ByteArray(10))
            write(matrix); write(ByteArray(24)); writeInt(3)
        }),
        track(1, fps * 1000, seconds * 1000L, "vide", videoEntry, List(seconds * fps) { picture.size }, 1000, mdatStart, width, height),
        track(2, 44100, seconds * 1000L, "soun", audioEntry, List(audioFrames) { 417 }, 1152, mdatStart + seconds * fps * picture.size),
    )
    val ftyp = box("ftyp", bytes { writeBytes("isom"); writeInt(0x200); writeBytes("isommp41") })
    val mdatStart = ftyp.size + moov(0).size + 8
    val media = bytes { repeat(seconds * fps) { write(picture) }; write(silentMp3(audioFrames)) }
    return ftyp + moov(mdatStart) + box("mdat", media)
}

/** Gives the device an MPEG-4 video decoder (up to 1920x1080, 12-60 fps), as a TV has. */
fun withVideoDecoder() {
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("test.mpeg4.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_MPEG4, 1920, 1080))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                .setProfileLevels(arrayOf(CodecProfileLevel().also { it.profile = CodecProfileLevel.MPEG4ProfileSimple; it.level = CodecProfileLevel.MPEG4Level3 }))
                .build(),
        ).build(),
    )
    // Media3 keeps the decoders it found; the next query asks the list again.
    MediaCodecUtil.clearDecoderInfoCache()
}

/**
 * Gives the device an MP3 decoder (48 kHz stereo), as a TV has. It decodes the silent frames the
 * tests and the README's recipe make: each MPEG-1 layer III frame is 1152 samples of silent 16-bit
 * PCM (a frame passed through as PCM lasted 2 ms of its 24, and the audio sink reported timestamp
 * discontinuities).
 */
fun withAudioDecoder() {
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 48000, 2)).build(),
        ).build(),
    )
    ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 16384, object : ShadowMediaCodec.CodecConfig.Codec {
        private var channels = 2

        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        }

        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (input.hasRemaining()) output.put(ByteArray(1152 * channels * 2))
        }
    }))
    MediaCodecUtil.clearDecoderInfoCache()
}
