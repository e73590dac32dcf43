/*
 * Implements a track output. Format callbacks record into the owner, while sample metadata and
 * reads go to an internal buffer.
 */
package app.preparation

import androidx.media3.common.DataReader as n_2
import androidx.media3.common.Format as x_2
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.DiscardingTrackOutput as p_2
import androidx.media3.extractor.TrackOutput.CryptoData as n0_2
import androidx.media3.extractor.TrackOutput as o0_2

/** Collects the formats of one track type into [owner] and discards all sample data. */
class TrackOutput(private val type: Int, private val owner: TrackCollector) : o0_2 {
        private val buffered = p_2()

        override fun format(format: x_2) {
            when (type) {
                // Type 1 keeps every format, appended in arrival order.
                1 -> owner.audio.add(format)
                // Type 2 keeps only the first format it sees. Later formats, and formats for any
                // other type value, are dropped.
                2 -> if (owner.video == null) owner.video = format
            }
        }

        /**
         * Only passes length to data.N, and allowEndOfInput is ignored.
         */
        override fun sampleData(data: ParsableByteArray, length: Int, allowEndOfInput: Int) {
            data.skipBytes(length)
        }

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: n0_2?) {
            buffered.sampleMetadata(timeUs, flags, size, offset, cryptoData)
        }

        /**
         * Returns whatever count the buffer reports.
         */
        override fun sampleData(input: n_2, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            buffered.sampleData(input, length, allowEndOfInput)
    }
