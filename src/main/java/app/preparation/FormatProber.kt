/*
 * Finds out what a torrent candidate's file holds before it is played: the file's head is read
 * through SessionDataSource (the same reader the player uses, so the session fetches the pieces
 * it needs), Media3's extractors sniff the container, and TrackOutput collects the formats the
 * extractor declares into a TrackCollector: the first video format, every audio format, and the
 * seek map. The result is ProbedTracks, which the source checks (MediaUtils.checkVideoSupport,
 * DeviceCodecSupport) and the resume offset (SeekPolicy.pickOffset) read. SwitchTask kind 20 and
 * the selector's probing step call it; the read runs off the main thread.
 */
package app.preparation

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DataSpec
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import app.preload.SessionDataSource
import app.torrent2.TorrentSession
import java.io.EOFException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/** The extractor's side of a probe: one TrackOutput per track id, and what they collect. */
class TrackCollector : ExtractorOutput {
    var video: Format? = null
    val audio = ArrayList<Format>()
    var seekMap: SeekMap? = null
    var tracksEnded = false
    private val outputs = HashMap<Int, TrackOutput>()

    override fun track(id: Int, type: Int): androidx.media3.extractor.TrackOutput = outputs.getOrPut(id) { TrackOutput(type, this) }

    override fun endTracks() {
        tracksEnded = true
    }

    override fun seekMap(seekMap: SeekMap) {
        this.seekMap = seekMap
    }
}

/** Probes [session]'s file; with [awaitSeekMap] the read goes on after the tracks until the seek map is known. */
class FormatProber(private val session: TorrentSession, private val awaitSeekMap: Boolean = true) {
    /** [probe] on the IO dispatcher; cancelling the caller interrupts the blocking read. */
    suspend fun probeFormatSuspend(limitBytes: Long?): ProbedTracks? =
        runInterruptible(Dispatchers.IO) { probe(session, awaitSeekMap, limitBytes ?: PROBE_LIMIT_BYTES) }

    companion object {
        /** How much of the file a probe may read (the extractor's seeks included) before it gives up. */
        const val PROBE_LIMIT_BYTES = 32L * 1024 * 1024

        /**
         * Reads [session]'s file until the extractor has declared its tracks (and, with
         * [awaitSeekMap], given its seek map). Null when no extractor knows the container, or the
         * tracks were not declared within [limitBytes] or before the end of the file.
         */
        @JvmStatic
        fun probe(session: TorrentSession, awaitSeekMap: Boolean, limitBytes: Long = PROBE_LIMIT_BYTES): ProbedTracks? {
            val uri = Uri.parse(session.getName())
            val source = SessionDataSource(session)
            fun open(position: Long): ExtractorInput {
                val length = source.open(DataSpec.Builder().setUri(uri).setPosition(position).build())
                return DefaultExtractorInput(source, position, if (length == C.LENGTH_UNSET.toLong()) C.LENGTH_UNSET.toLong() else position + length)
            }
            val collector = TrackCollector()
            var extractor: Extractor? = null
            try {
                var input = open(0)
                extractor = DefaultExtractorsFactory().createExtractors(uri, emptyMap()).firstOrNull { candidate ->
                    try {
                        candidate.sniff(input)
                    } catch (e: EOFException) {
                        false
                    } finally {
                        input.resetPeekPosition()
                    }
                } ?: return null
                extractor.init(collector)
                val holder = PositionHolder()
                var readBytes = 0L
                var start = input.position
                while (!(collector.tracksEnded && (!awaitSeekMap || collector.seekMap != null))) {
                    val result = extractor.read(input, holder)
                    readBytes += input.position - start
                    start = input.position
                    if (result == Extractor.RESULT_END_OF_INPUT || readBytes > limitBytes) break
                    if (result == Extractor.RESULT_SEEK) {
                        // The index may sit elsewhere in the file (an MP4's moov at its end): the
                        // read goes on from there, and the session asks for those pieces.
                        source.close()
                        input = open(holder.position)
                        start = input.position
                    }
                }
            } finally {
                extractor?.release()
                source.close()
            }
            if (!collector.tracksEnded) return null
            return ProbedTracks(collector.video, collector.audio.toList(), collector.seekMap)
        }
    }
}
