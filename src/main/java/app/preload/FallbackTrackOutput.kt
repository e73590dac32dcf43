/*
 * Lets the device play a video track whose format AttributeResolver reports as encrypted. The
 * format goes on with encryption stripped, and sample bytes are held in a growing buffer tagged by
 * part type. When a sample's metadata arrives, its main-part bytes are compacted and forwarded.
 * Unencrypted formats pass straight to the base class. A new format resets the buffer state, and
 * CachingExtractor resets it on seek.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ForwardingTrackOutput
import androidx.media3.extractor.TrackOutput
import app.codec.AttributeResolver
import app.preparation.DeviceCodecSupport
import java.io.EOFException

class FallbackTrackOutput(
    private val output: TrackOutput,
    private val codecs: DeviceCodecSupport,
) : ForwardingTrackOutput(output) {
    private var encrypted = false
    private var buffer = ByteArray(4096)
    private var scratch = ByteArray(4096)
    var bufferPosition = 0
    /**
     * Non-overlapping spans of buffer in write order, each tagged with its sample-data part type.
     * Adjacent spans of the same type are merged.
     */
    val sampleRanges = ArrayList<PartRange>()

    override fun format(format: Format) {
        bufferPosition = 0
        sampleRanges.clear()
        encrypted = AttributeResolver.isEncrypted(format, codecs)
        val actualFormat = if (encrypted) {
            requireNotNull(AttributeResolver.stripEncryption(format))
        } else {
            format
        }
        output.format(actualFormat)
    }

    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean): Int =
        sampleData(input, length, allowEndOfInput, TrackOutput.SAMPLE_DATA_PART_MAIN)

    override fun sampleData(data: ParsableByteArray, length: Int) {
        sampleData(data, length, TrackOutput.SAMPLE_DATA_PART_MAIN)
    }

    override fun sampleData(data: ParsableByteArray, length: Int, offset: Int) {
        if (!encrypted) {
            super.sampleData(data, length, offset)
            return
        }
        ensureInputCapacity(length)
        data.readBytes(buffer, bufferPosition, length)
        addSampleRange(length, offset)
    }

    override fun sampleMetadata(
        timeUs: Long,
        flags: Int,
        size: Int,
        offset: Int,
        cryptoData: TrackOutput.CryptoData?,
    ) {
        if (!encrypted) {
            super.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            return
        }
        // Only clear samples can be repacked, and this check runs before any buffer is touched.
        require(cryptoData == null && flags and C.BUFFER_FLAG_ENCRYPTED == 0) {
            "Encrypted P7 fallback is unsupported"
        }
        // offset counts the bytes written after this sample. With bufferPosition 1500, offset 200
        // and size 1000, the sample spans 300 to 1300.
        val sampleEnd = bufferPosition - offset
        val sampleStart = sampleEnd - size
        require(sampleStart >= 0 && sampleEnd >= sampleStart) {
            "Invalid P7 sample boundary"
        }
        if (size > scratch.size) {
            scratch = ByteArray(maxOf(size, scratch.size * 2))
        }

        // Only the main-part bytes of the sample are forwarded.
        var copied = 0
        sampleRanges.forEach { range ->
            if (range.type != TrackOutput.SAMPLE_DATA_PART_MAIN) {
                return@forEach
            }
            val start = maxOf(sampleStart, range.start)
            val end = minOf(sampleEnd, range.end)
            if (end > start) {
                System.arraycopy(buffer, start, scratch, copied, end - start)
                copied += end - start
            }
        }
        // compactBuffer may shrink the copied bytes. A zero result drops the sample, metadata
        // included.
        val keyframeBytes = AttributeResolver.compactBuffer(copied, scratch)
        if (keyframeBytes > 0) {
            val keyframe = ParsableByteArray(scratch, keyframeBytes)
            output.sampleData(keyframe, keyframeBytes)
            // The supplemental-data flag is cleared because only main-part bytes remain, and the
            // offset is 0 because the data was just written.
            output.sampleMetadata(
                timeUs,
                flags and C.BUFFER_FLAG_HAS_SUPPLEMENTAL_DATA.inv(),
                keyframeBytes,
                0,
                null,
            )
        }

        // The bytes after the sample move to the front (the 200 trailing bytes in the example),
        // ranges are rebased by sampleEnd, and bufferPosition becomes offset. Everything before
        // sampleEnd is discarded, including skipped non-main parts.
        System.arraycopy(buffer, sampleEnd, buffer, 0, bufferPosition - sampleEnd)
        val adjustedRanges = sampleRanges
            .filter { it.end > sampleEnd }
            .map {
                PartRange(maxOf(it.start, sampleEnd) - sampleEnd, it.end - sampleEnd, it.type)
            }
        sampleRanges.clear()
        sampleRanges.addAll(adjustedRanges)
        bufferPosition = offset
    }

    override fun sampleData(
        input: DataReader,
        length: Int,
        allowEndOfInput: Boolean,
        sampleDataPart: Int,
    ): Int {
        if (!encrypted) {
            return super.sampleData(input, length, allowEndOfInput, sampleDataPart)
        }
        ensureInputCapacity(length)
        // The reader may return fewer than length bytes, and only what was read is recorded.
        val bytes = input.read(buffer, bufferPosition, length)
        if (bytes == C.RESULT_END_OF_INPUT) {
            if (!allowEndOfInput) throw EOFException()
            return bytes
        }
        addSampleRange(bytes, TrackOutput.SAMPLE_DATA_PART_MAIN)
        return bytes
    }

    private fun ensureInputCapacity(length: Int) {
        if (bufferPosition + length > buffer.size) {
            // Grows to at least the needed size and at least double the current size, so repeated
            // small appends stay amortised.
            buffer = buffer.copyOf(maxOf(bufferPosition + length, buffer.size * 2))
        }
    }

    private fun addSampleRange(length: Int, type: Int) {
        if (length == 0) {
            return
        }
        val last = sampleRanges.lastOrNull()
        // Extending the last range keeps a sample written in several chunks as one span.
        if (last != null && last.type == type) {
            sampleRanges[sampleRanges.lastIndex] =
                PartRange(last.start, bufferPosition + length, last.type)
        } else {
            sampleRanges += PartRange(bufferPosition, bufferPosition + length, type)
        }
        bufferPosition += length
    }
}
