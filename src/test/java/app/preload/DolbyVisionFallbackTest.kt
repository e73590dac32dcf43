/*
 * A torrent's Dolby Vision profile 7 video on a device with no Dolby Vision decoder (Robolectric
 * lists none): the player reads the file through CachingExtractor (TvPlayerState's torrent
 * extractors), whose output hands the video track out as a FallbackTrackOutput. The track reaches
 * the sample queue as HEVC, its samples without the enhancement-layer and RPU units; an audio
 * track passes as it is, and a seek drops a sample's bytes written before it.
 * WrittenExtractor stands in for the library's extractor that writes the file's tracks.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.test.core.app.ApplicationProvider
import app.preparation.DeviceCodecSupport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric supplies the application context that DeviceCodecSupport is built from, and each
 * test builds its own chain through extractor(), so no written bytes or formats carry over from
 * one test to the next.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DolbyVisionFallbackTest {
    /**
     * Records what reaches the sample queue: it keeps the last format and cuts each finished
     * sample out of the bytes written so far, following TrackOutput's rule that a sample ends
     * offset bytes before the newest written byte.
     */
    private class RecordingTrackOutput : TrackOutput {
        var format: Format? = null
        /**
         * Bytes written since the last finished sample's end, including any that already belong to
         * the next sample.
         */
        var pending = ByteArray(0)
        val samples = ArrayList<Pair<Long, ByteArray>>()

        override fun format(format: Format) {
            this.format = format
        }

        /**
         * The tests write only ParsableByteArray chunks, so any output that forwards through this
         * overload fails the test with this exception.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            throw UnsupportedOperationException()

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            val bytes = ByteArray(length)
            data.readBytes(bytes, 0, length)
            pending += bytes
        }

        /**
         * Worked example: with 18 bytes pending, size 9 and offset 9 give end 9, so the sample is
         * bytes 0 to 9 and the trailing 9 stay pending as the next sample's start; with offset 0
         * the sample is the tail, pending empties, and bytes before the sample's start are
         * dropped.
         */
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            val end = pending.size - offset
            samples += timeUs to pending.copyOfRange(end - size, end)
            pending = pending.copyOfRange(end, pending.size)
        }
    }

    /**
     * getOrPut hands back the same recorder for a repeated id whatever the type, so a test can
     * compare a track handed to the extractor with the one that reached downstream.
     */
    private class RecordingOutput : ExtractorOutput {
        val tracks = HashMap<Int, RecordingTrackOutput>()

        override fun track(id: Int, type: Int): TrackOutput = tracks.getOrPut(id) { RecordingTrackOutput() }

        override fun endTracks() {}

        override fun seekMap(seekMap: SeekMap) {}
    }

    /** Keeps the output it is given, as an extractor does, for the test to write tracks to. */
    private class WrittenExtractor : Extractor {
        /**
         * The tests write tracks through this output, so every write passes through
         * CachingExtractor's wrapping before it reaches RecordingOutput.
         */
        lateinit var output: ExtractorOutput
        /**
         * Counts forwarded seeks; the seek test expects exactly one after a single
         * CachingExtractor.seek.
         */
        var seeks = 0

        override fun sniff(input: ExtractorInput): Boolean = true

        override fun init(output: ExtractorOutput) {
            this.output = output
        }

        /**
         * Reports end of input at once, because no test reads a file: all sample data is pushed by
         * hand through output.
         */
        override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int = Extractor.RESULT_END_OF_INPUT

        override fun seek(position: Long, timeUs: Long) {
            seeks++
        }

        override fun release() {}
    }

    /**
     * The 3840x2160 size is set so the test can check that the rewritten HEVC format carries it
     * over.
     */
    private val dolbyVision = Format.Builder()
        .setSampleMimeType(MimeTypes.VIDEO_DOLBY_VISION)
        .setCodecs("dvhe.07.06")
        .setWidth(3840)
        .setHeight(2160)
        .build()

    // Annex-B HEVC units as the extractors write them: a start code, the two-byte header, a payload.
    private fun unit(type: Int, vararg payload: Int): ByteArray =
        byteArrayOf(0, 0, 0, 1, (type shl 1).toByte(), 1) + ByteArray(payload.size) { payload[it].toByte() }

    /**
     * With unit's six-byte prefix, base is 9 bytes, rpu 7 and enhancement 8; the sample traces
     * below rely on these sizes.
     */
    private val base = unit(1, 0x11, 0x22, 0x33)
    private val rpu = unit(62, 0x44)
    private val enhancement = unit(63, 0x55, 0x66)

    /**
     * Writes the whole array as one chunk through TrackOutput's two-argument sampleData, which
     * calls the three-argument overload with the main sample-data part.
     */
    private fun write(track: TrackOutput, bytes: ByteArray) = track.sampleData(ParsableByteArray(bytes), bytes.size)

    /**
     * Returns the whole chain so tests can reach CachingExtractor's per-track state, the output
     * handed to the wrapped extractor and its seek count, and what reached the recorder.
     */
    private fun extractor(): Triple<CachingExtractor, WrittenExtractor, RecordingOutput> {
        val written = WrittenExtractor()
        val recording = RecordingOutput()
        val codecs = DeviceCodecSupport(ApplicationProvider.getApplicationContext<android.content.Context>())
        val caching = CachingExtractor(written, lazy { codecs })
        // The tests read written.output only after this call; the lateinit property throws if it
        // is read before the extractor has been given an output.
        caching.init(recording)
        return Triple(caching, written, recording)
    }

    @Test
    fun profile7VideoPlaysItsHevcBaseLayer() {
        val (_, written, recording) = extractor()
        val video = written.output.track(0, C.TRACK_TYPE_VIDEO)
        assertSame(video, written.output.track(0, C.TRACK_TYPE_VIDEO))
        // Pushing the profile 7 format is what makes the recorder see HEVC with no codecs string
        // and the width unchanged.
        video.format(dolbyVision)
        assertEquals(MimeTypes.VIDEO_H265, recording.tracks[0]!!.format!!.sampleMimeType)
        assertNull(recording.tracks[0]!!.format!!.codecs)
        assertEquals(3840, recording.tracks[0]!!.format!!.width)

        // One sample written in two pieces, with a second sample's first unit already after it.
        val sample = base + rpu + enhancement
        // The 24-byte sample is split at byte 7, inside base's 9 bytes, so unit boundaries cross
        // write calls; then the next sample's 9-byte base follows.
        write(video, sample.copyOfRange(0, 7))
        write(video, sample.copyOfRange(7, sample.size))
        write(video, base)
        // Size 24 and offset 9 mark bytes 0 to 24 of the 33 written as the first sample and leave
        // the last 9 as the second sample's start.
        video.sampleMetadata(40_000L, C.BUFFER_FLAG_KEY_FRAME, sample.size, base.size, null)
        write(video, enhancement)
        // The second sample is the pending 9 bytes plus the 8-byte enhancement, 17 in all, and it
        // ends at the newest byte.
        video.sampleMetadata(80_000L, 0, base.size + enhancement.size, 0, null)

        val samples = recording.tracks[0]!!.samples
        // Both samples keep their times and are each reduced to the 9-byte base: the rpu and
        // enhancement units are gone even when split across calls or written in a later call.
        assertEquals(listOf(40_000L, 80_000L), samples.map { it.first })
        assertArrayEquals(base, samples[0].second)
        assertArrayEquals(base, samples[1].second)
    }

    @Test
    fun otherTracksPassAsTheyAre() {
        val (_, written, recording) = extractor()
        val audio = written.output.track(1, C.TRACK_TYPE_AUDIO)
        val hevc = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H265).build()
        val video = written.output.track(2, C.TRACK_TYPE_VIDEO)
        video.format(hevc)
        // An HEVC format needs no fallback, so the very same Format object reaches the recorder.
        assertSame(hevc, recording.tracks[2]!!.format)
        val sample = base + rpu
        write(video, sample)
        video.sampleMetadata(0L, C.BUFFER_FLAG_KEY_FRAME, sample.size, 0, null)
        // The 16 bytes of base plus rpu pass intact, because units are stripped only on the Dolby
        // Vision track.
        assertArrayEquals(sample, recording.tracks[2]!!.samples.single().second)
        // The audio track handed out is the recorder's own output, not a wrapper.
        assertSame(recording.tracks[1], audio)
    }

    @Test
    fun seekDropsTheBytesOfAnUnfinishedSample() {
        val (caching, written, recording) = extractor()
        val video = written.output.track(0, C.TRACK_TYPE_VIDEO)
        video.format(dolbyVision)
        // These 16 bytes belong to a sample that has no sampleMetadata yet, so they stay buffered
        // in the wrapper.
        write(video, base + rpu)
        assertEquals(base.size + rpu.size, caching.outputsByTrack[0]!!.bufferPosition)
        // The seek clears the wrapper's buffered bytes and sample ranges and forwards exactly one
        // seek to the wrapped extractor.
        caching.seek(0L, 0L)
        assertEquals(1, written.seeks)
        assertEquals(0, caching.outputsByTrack[0]!!.bufferPosition)
        assertTrue(caching.outputsByTrack[0]!!.sampleRanges.isEmpty())
        val sample = base + enhancement
        write(video, sample)
        video.sampleMetadata(0L, C.BUFFER_FLAG_KEY_FRAME, sample.size, 0, null)
        // The sample written after the seek comes out as the 9-byte base alone, so none of the 16
        // earlier bytes end up in it.
        assertArrayEquals(base, recording.tracks[0]!!.samples.single().second)
    }
}
