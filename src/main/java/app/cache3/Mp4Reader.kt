/*
 * Scans an MP4 stored in torrent pieces to sum per-track sample counts before the file is fully
 * downloaded. scanTracks walks the top-level boxes and descends from moov through trak, mdia, minf
 * and stbl, and checks edts for elst. Every box header goes through readBox, which bounds-checks
 * it against its parent. Every read goes through readBytes, which refuses bytes whose pieces are
 * not yet available. Failures surface as Mp4ScanException, telling missing bytes apart from an
 * unsupported layout; a successful scan returns the moov offset with both totals.
 */
package app.cache3

import org.tordelor.torrent.libtorrent.PieceReadContext

/**
 * Walks an MP4's top-level boxes up to `moov` and, for each `trak`, adds the
 * count read from its `stsz`/`stz2` box to a total, and also to a separate total
 * for tracks that carry an edit list (`edts`/`elst`).
 */
internal class Mp4Reader(private val source: PieceReadContext, private val fileLength: Long) {

    /**
     * Running totals that scanTracks adds to; nothing resets them between calls.
     */
    private var totalSampleBytes = 0L

    /**
     * Counts every box read during scanning and is capped by MAX_BOXES, which bounds the work on a
     * malformed file.
     */
    private var boxCount = 0
    private var editSampleBytes = 0L

    // Reads `length` bytes at `offset`, throwing when they are out of range or not
    // downloaded yet. The first miss is noted on `source` for diagnostics.
    private fun readBytes(length: Int, offset: Long): ByteArray {
        // Checked against the given fileLength before the layout's own length is consulted.
        if (offset < 0L || length + offset > fileLength) throw ReasonException(Mp4Unsupported)
        val window = source.window
        val failureNote = source.failureNote
        val torrent = source.torrent
        val failedPiece = source.failedPiece
        val layout = window.layout
        val bytes: ByteArray? = if (length > 0 && offset >= 0L && length + offset <= layout.fileLengthBytes) {
            // Every piece from the first to the last requested byte must be available, and a short
            // read is treated as missing.
            val range = PieceRange(layout.pieceIndexAt(offset), layout.pieceIndexAt(length + offset - 1L))
            if (window.isAvailable(range)) {
                window.read(offset, length).takeIf { it.size == length }
            } else {
                null
            }
        } else {
            null
        }
        // Only the first miss is recorded, with its torrent piece; when the offset lies outside
        // the file, the piece is -1 and failedPiece is null.
        if (bytes == null && failureNote.element == null) {
            val piece = if (0L <= offset && offset < layout.fileLengthBytes) layout.pieceIndexAt(offset) else -1
            failedPiece.element = if (piece >= 0) piece else null
            failureNote.element = "offset=$offset length=$length piece=$piece finished=" +
                (piece >= 0 && torrent.finishedPieces.contains(piece))
        }
        // Missing bytes raise BytesUnavailable, which is kept apart from the Mp4Unsupported raised
        // for layout errors.
        if (bytes == null) throw ReasonException(Unavailable())
        if (bytes.size < length) throw ReasonException(Unavailable())
        return bytes
    }

    private fun readBox(offset: Long, boxEnd: Long): Mp4Box {
        if (++boxCount > MAX_BOXES) throw ReasonException(Mp4Unsupported)
        val header = readBytes(HEADER_SIZE, offset)
        // The header is a big-endian 32-bit size followed by a four-character ASCII type; bytes 00
        // 00 01 00 read as a size of 256.
        val boxSize = readUInt32(0, header)
        val type = String(header, 4, 4, Charsets.US_ASCII)
        val length: Long
        val headerSize: Int
        if (boxSize == 1L) {
            // 64-bit size follows the header.
            val largeSize = readBytes(8, HEADER_SIZE + offset)
            // Example: a high word of 1 and a low word of 0 give a 4 294 967 296-byte box.
            length = (readUInt32(0, largeSize) shl 32) or readUInt32(4, largeSize)
            headerSize = 16
        } else {
            headerSize = HEADER_SIZE
            // Size 0 means the box runs to the end of its parent.
            length = if (boxSize == 0L) boxEnd - offset else boxSize
        }
        // A box must be at least as long as its header and must end inside its parent, so every
        // loop that advances to box.end makes progress.
        if (length < headerSize || offset + length > boxEnd) throw ReasonException(Mp4Unsupported)
        return Mp4Box(headerSize, offset, length, type)
    }

    fun scanTracks(): ReadResult {
        var offset = 0L
        // A tail shorter than a header is never read; if no moov box is found, the scan ends as
        // unsupported.
        while (offset + HEADER_SIZE <= fileLength) {
            val box = readBox(offset, fileLength)
            val type = box.type
            // Any top-level type outside the allowed set stops the scan and returns
            // Mp4Unsupported.
            if (type !in Mp4Boxes.topLevelBoxTypes) break
            if (type == "moov") {
                var inner = box.contentStart
                while (inner + HEADER_SIZE <= box.end) {
                    val child = readBox(inner, box.end)
                    if (child.type == "trak") {
                        var edts = false
                        var sampleRaw = 0L
                        var trakInner = child.contentStart
                        while (trakInner + HEADER_SIZE <= child.end) {
                            val trakChild = readBox(trakInner, child.end)
                            when (trakChild.type) {
                                "edts" -> {
                                    var edtsInner = trakChild.contentStart
                                    while (edtsInner + HEADER_SIZE <= trakChild.end) {
                                        val e = readBox(edtsInner, trakChild.end)
                                        if (e.type == "elst") edts = true
                                        edtsInner = e.end
                                    }
                                }
                                "mdia" -> {
                                    var mdiaInner = trakChild.contentStart
                                    while (mdiaInner + HEADER_SIZE <= trakChild.end) {
                                        val m = readBox(mdiaInner, trakChild.end)
                                        if (m.type == "minf") {
                                            var minfInner = m.contentStart
                                            while (minfInner + HEADER_SIZE <= m.end) {
                                                val minf = readBox(minfInner, m.end)
                                                if (minf.type == "stbl") {
                                                    var stblInner = minf.contentStart
                                                    while (stblInner + HEADER_SIZE <= minf.end) {
                                                        val stbl = readBox(stblInner, minf.end)
                                                        if (stbl.type == "stsz" || stbl.type == "stz2") {
                                                            // In both stsz and stz2 the sample count sits at
                                                            // byte 8 of the box content, so one 12-byte read
                                                            // covers it.
                                                            sampleRaw += readUInt32(8, readBytes(12, stbl.contentStart))
                                                        }
                                                        stblInner = stbl.end
                                                    }
                                                }
                                                minfInner = minf.end
                                            }
                                        }
                                        mdiaInner = m.end
                                    }
                                }
                            }
                            trakInner = trakChild.end
                        }
                        totalSampleBytes += sampleRaw
                        // A track counts toward the edit total only if its edts box holds an elst
                        // box.
                        if (edts) editSampleBytes += sampleRaw
                    }
                    inner = child.end
                }
                // Boxes after moov are never read.
                return Mp4Summary(box.offset, totalSampleBytes, editSampleBytes)
            }
            offset = box.end
        }
        return Mp4Unsupported
    }

    private companion object {
        private const val MAX_BOXES = 4096
        private const val HEADER_SIZE = 8

        // Big-endian unsigned 32-bit value at `offset`.
        private fun readUInt32(offset: Int, bytes: ByteArray): Long =
            ((bytes[offset].toLong() and 0xFF) shl 24) or
            ((bytes[offset + 1].toLong() and 0xFF) shl 16) or
            ((bytes[offset + 2].toLong() and 0xFF) shl 8) or
            (bytes[offset + 3].toLong() and 0xFF)
    }
}
