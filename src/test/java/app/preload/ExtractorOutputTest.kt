/*
 * The extractor side of torrent playback: MultiModeExtractorOutput, as the player's extractors
 * write through it, hands an audio track out as an Ac3Reframer, which cuts AC-3 bytes at their
 * sync words into one sample per frame, timed from the first sample and the frame duration.
 * RecordingTrackOutput stands in for Media3's sample queue, the library side that receives them.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExtractorOutputTest {
    private class RecordingTrackOutput : TrackOutput {
        val samples = ArrayList<Pair<Long, Int>>()
        var pendingBytes = 0

        override fun format(format: Format) {}

        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            throw UnsupportedOperationException()

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            data.skipBytes(length)
            pendingBytes += length
        }

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            samples += timeUs to size
            pendingBytes -= size
        }
    }

    private class RecordingOutput : ExtractorOutput {
        val tracks = HashMap<Int, RecordingTrackOutput>()

        override fun track(id: Int, type: Int): TrackOutput = tracks.getOrPut(id) { RecordingTrackOutput() }

        override fun endTracks() {}

        override fun seekMap(seekMap: SeekMap) {}
    }

    // One AC-3 syncframe at 48 kHz, frmsizecod 0 (32 kbit/s): 64 words, 128 bytes.
    private fun ac3Frame(): ByteArray = ByteArray(128).also {
        it[0] = 0x0B
        it[1] = 0x77
        it[4] = 0x00
        it[5] = 0x40 // bsid 8
    }

    @Test
    fun audioTrackIsReframedIntoOneSamplePerAc3Frame() {
        val recording = RecordingOutput()
        val output = MultiModeExtractorOutput(recording)
        val track = output.track(1, C.TRACK_TYPE_AUDIO)
        assertSame(track, output.track(1, C.TRACK_TYPE_AUDIO))

        track.format(Format.Builder().setSampleMimeType("audio/ac3").setSampleRate(48_000).build())
        // Two frames and the start of a third arrive as one container sample, led by junk.
        val bytes = byteArrayOf(1, 2, 3) + ac3Frame() + ac3Frame() + ac3Frame().copyOf(40)
        track.sampleData(ParsableByteArray(bytes), bytes.size)
        track.sampleMetadata(1_000_000L, C.BUFFER_FLAG_KEY_FRAME, bytes.size, 0, null)

        val downstream = recording.tracks.getValue(1)
        assertEquals(listOf(1_000_000L to 128, 1_032_000L to 128), downstream.samples)

        // The rest of the third frame completes it; it is timed on from the frame count.
        val rest = ac3Frame().copyOfRange(40, 128)
        track.sampleData(ParsableByteArray(rest), rest.size)
        track.sampleMetadata(9_999_999L, C.BUFFER_FLAG_KEY_FRAME, rest.size, 0, null)
        assertEquals(1_064_000L to 128, downstream.samples.last())
    }

    @Test
    fun videoTrackPassesThrough() {
        val recording = RecordingOutput()
        val track = MultiModeExtractorOutput(recording).track(0, C.TRACK_TYPE_VIDEO)
        assertSame(recording.tracks.getValue(0), track)
    }
}
