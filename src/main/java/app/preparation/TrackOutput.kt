/*
 * Implements a track output. Format callbacks record into the owner, while sample metadata and
 * reads go to an internal buffer.
 */
package app.preparation

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.TrackOutput.CryptoData

/** Collects the formats of one track type into [owner] and discards all sample data. */
class TrackOutput(private val type: Int, private val owner: TrackCollector) : androidx.media3.extractor.TrackOutput {
        private val buffered = DiscardingTrackOutput()

        override fun format(format: Format) {
            when (type) {
                // Audio keeps every format, appended in arrival order.
                C.TRACK_TYPE_AUDIO -> owner.audio.add(format)
                // Video keeps only the first format it sees. Later formats, and formats for any
                // other type value, are dropped.
                C.TRACK_TYPE_VIDEO -> if (owner.video == null) owner.video = format
            }
        }

        /**
         * Only skips length bytes of data, and sampleDataPart is ignored.
         */
        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            data.skipBytes(length)
        }

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: CryptoData?) {
            buffered.sampleMetadata(timeUs, flags, size, offset, cryptoData)
        }

        /**
         * Returns whatever count the buffer reports.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            buffered.sampleData(input, length, allowEndOfInput)
    }
