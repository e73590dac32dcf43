/*
 * Wraps a track output and passes data straight through unless f sees an AC-3 or E-AC-3 format
 * with a positive H. In that mode, incoming sample bytes are collected in a growable buffer
 * instead of being forwarded. Each call to a then cuts whole frames out at sync words and writes
 * each frame as its own sample, timed from a running frame count. f must run before data arrives
 * to pick the mode; b, e and g fill the buffer, and a drains it.
 */
package app.preload

import android.util.Log
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.Ac3Util
import androidx.media3.extractor.ForwardingTrackOutput
import androidx.media3.extractor.TrackOutput

class Ac3Reframer(private val output: TrackOutput) : ForwardingTrackOutput(output) {
    private var isAc3 = false
    private var frameDurationUs = 0L
    /**
     * Number of valid bytes at the start of buffer; anything beyond it is stale.
     */
    private var bufferFill = 0
    private var buffer = ByteArray(16_384)
    private var startTimeUs = TIME_UNSET
    private var sampleCount = 0L
    private var warned = false
    /**
     * Bytes skipped before a sync word across calls that emitted no frame; reset as soon as a
     * frame goes out.
     */
    private var discardedBytes = 0L

    override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
        if (!isAc3) {
            super.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            return
        }
        // Only the first call's timeUs is used; the incoming size, offset and flags are ignored in
        // this mode.
        if (startTimeUs == TIME_UNSET) startTimeUs = timeUs
        val firstSync = findSyncWord(0)
        var pos = firstSync
        var emitted = 0
        // At least 8 bytes from pos must be buffered before frameSize is computed from them.
        while (pos + 8 <= bufferFill) {
            val frameSize = Ac3Util.parseAc3SyncframeSize(buffer.copyOfRange(pos, pos + 8))
            // A non-positive size means no frame starts here, so scanning resumes one byte further
            // on.
            if (frameSize <= 0) {
                pos = findSyncWord(pos + 1)
                continue
            }
            // An incomplete frame stays buffered until more bytes arrive.
            if (pos + frameSize > bufferFill) break
            val frame = ParsableByteArray(buffer, pos + frameSize)
            frame.setPosition(pos)
            val out = output
            out.sampleData(frame, frameSize)
            // Each frame is written as its own key-frame sample.
            out.sampleMetadata(
                startTimeUs + sampleCount * frameDurationUs,
                1,
                frameSize,
                0,
                null,
            )
            // sampleCount spaces frames evenly: with H = 48000 the duration is 32000 µs, so the
            // third frame is written at startTimeUs + 64000.
            sampleCount++
            emitted++
            pos += frameSize
        }
        if (emitted > 0) {
            discardedBytes = 0L
        } else {
            // Only bytes before the first sync candidate are counted.
            discardedBytes += firstSync
            // Warns once, after 65,536 bytes have passed with no frame emitted.
            if (discardedBytes >= 65_536L && !warned) {
                warned = true
                Log.w(
                    "Ac3Reframing",
                    "AC-3: отброшено $discardedBytes байт без единого синхрослова — дорожка останется немой",
                )
            }
        }
        // The tail from pos onward, a partial frame or a lone 0x0B, moves to the front so the next
        // chunk appends after it.
        val leftover = bufferFill - pos
        if (leftover > 0 && pos > 0) {
            System.arraycopy(buffer, pos, buffer, 0, leftover)
        }
        bufferFill = maxOf(leftover, 0)
    }

    override fun sampleData(data: ParsableByteArray, length: Int, dataType: Int) {
        if (isAc3 && dataType == 0) {
            // Capacity doubles until the write fits: 16,384 bytes holding 10,000 with 20,000 more
            // incoming grows to 32,768.
            if (bufferFill + length > buffer.size) {
                buffer = buffer.copyOf(run {
                    var n = buffer.size
                    while (n < bufferFill + length) n *= 2
                    n
                })
            }
            // Only dataType 0 is buffered; other data types go to the parent even in AC-3 mode.
            data.readBytes(buffer, bufferFill, length)
            bufferFill += length
        } else super.sampleData(data, length, dataType)
    }

    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean): Int {
        // c routes through g, so input reads also land in the AC-3 buffer.
        return sampleData(input, length, allowEndOfInput, 0)
    }

    override fun sampleData(data: ParsableByteArray, length: Int) {
        // e is treated as dataType 0, so it is buffered in AC-3 mode.
        sampleData(data, length, 0)
    }

    override fun format(format: Format) {
        isAc3 =
            ("audio/ac3" == format.sampleMimeType || "audio/eac3" == format.sampleMimeType)
                    && format.sampleRate > 0
        // An AC-3 frame holds 1536 samples.
        if (isAc3) frameDurationUs = 1_536_000_000L / format.sampleRate
        super.format(format)
    }

    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
        if (isAc3) {
            if (bufferFill + length > buffer.size) {
                buffer = buffer.copyOf(run {
                    var n = buffer.size
                    while (n < bufferFill + length) n *= 2
                    n
                })
            }
            val read = input.read(buffer, bufferFill, length)
            // End of input returns -1 and leaves the buffer unchanged.
            if (read == -1) return -1
            bufferFill += read
            return read
        }
        return super.sampleData(input, length, allowEndOfInput, sampleDataPart)
    }

    // Finds the 0x0B77 sync word; a trailing 0x0B byte is kept for the next chunk.
    private fun findSyncWord(from: Int): Int {
        var i = maxOf(from, 0)
        while (i + 1 < bufferFill) {
            if (buffer[i] == 0x0B.toByte() && buffer[i + 1] == 0x77.toByte()) return i
            i++
        }
        // Returns bufferFill when no sync word or trailing 0x0B is found, so all buffered bytes
        // count as skipped.
        return if (bufferFill > 0 && buffer[bufferFill - 1] == 0x0B.toByte()) bufferFill - 1 else bufferFill
    }

    private companion object {
        const val TIME_UNSET = -9223372036854775807L
    }
}
