/*
 * The probing step of the candidate pipeline: FormatProber reads a candidate's file through
 * SessionDataSource, lets Media3's extractors sniff it, and returns its tracks and seek map; a
 * file no extractor knows gives null. A proxy stands in for the engine's session (testing.byteSession).
 */
package app.preparation

import androidx.media3.common.MimeTypes
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.byteSession

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FormatProberTest {
    private fun session(file: ByteArray) = byteSession("torrent://abc/file.wav", file)

    // A 16-bit stereo 48 kHz WAV with one second of silence.
    private fun wav(): ByteArray {
        val data = 48_000 * 4
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(2); putInt(48_000); putInt(48_000 * 4); putShort(4); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    @Test
    fun tracksAndSeekMapOfTheFileAreFound() = runBlocking {
        val tracks = FormatProber(session(wav())).probeFormatSuspend(null)!!
        assertNull(tracks.video)
        assertEquals(1, tracks.audio.size)
        assertEquals(MimeTypes.AUDIO_RAW, tracks.audio[0].sampleMimeType)
        assertEquals(48_000, tracks.audio[0].sampleRate)
        assertEquals(2, tracks.audio[0].channelCount)
        assertTrue(tracks.seekMap!!.isSeekable)
        assertEquals(1_000_000L, tracks.seekMap!!.durationUs)
    }

    @Test
    fun aFileNoExtractorKnowsGivesNull() {
        assertNull(FormatProber.probe(session(ByteArray(100_000) { (it * 7).toByte() }), true))
    }
}
