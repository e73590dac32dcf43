/*
 * Saves a seek checkpoint on the view model, and probes a torrent-backed byte range for where the
 * playable media begins and ends. The probe wraps the torrent in a RangeReader limited to start
 * and end. It reads the first four bytes to choose between an MP4 box walk and a Matroska element
 * walk, then makes small reads at successive offsets. Any read that yields Resolved ends the probe
 * with that result, a found payload gives StartsAt with a MediaEnd, and every other path falls
 * through to NoMediaData. The last function forwards two sets to the torrent session.
 */
package app.tvdetails

import app.cache3.BoxParser
import app.cache3.BytesPayload
import app.cache3.EndsAt
import app.cache3.FileEnd
import app.cache3.MediaEnd
import app.cache3.NoMediaData
import app.cache3.ProbeResult
import app.cache3.Resolved
import app.cache3.StartsAt
import app.cache3.UnknownEnd
import app.stream.RangeReader
import org.tordelor.torrent.libtorrent.TorrentHolder
import org.tordelor.torrent.libtorrent.TorrentSession
import kotlin.math.min

// Stores a seek checkpoint for the stream being watched, but only when seq matches the
// current state and no checkpoint is pending yet.
fun onViewerSeekStarted(viewModel: TvDetailsViewModel, seq: Long, positionMs: Long, durationMs: Long) {
    if (seq != viewModel.elapsedMsState.value) return
    if (viewModel.navigationTarget != null) return
    val s = viewModel.getCurrentStreamUrl()
    viewModel.navigationTarget = ViewerSeekCheckpoint(positionMs, durationMs, s)
}

// Finds where the media payload starts: the mdat box of an MP4 stream, or the first Cluster
// of a Matroska segment, together with where that payload ends when it is known.
fun BoxParser.locateMediaData(reader: TorrentHolder, start: Long, end: Long): ProbeResult {
    // Start is clamped to end so the window is never built with its start after its end.
    val window = RangeReader(reader, start.coerceAtMost(end), end)
    // Every read gives either bytes or Resolved; a Resolved ends the whole probe with its own
    // result, here and at each later read.
    val magic = when (val head = window.read(4, 0L)) {
        is BytesPayload -> head.bytes
        is Resolved -> return head.result
    }
    var mediaEnd: MediaEnd = UnknownEnd
    // Anything that is not the EBML signature, including a read shorter than four bytes, takes the
    // MP4 path; a short read then fails the eight-byte header check below and ends as NoMediaData.
    if (magic.size < 4 || !magic.copyOfRange(0, 4).contentEquals(BoxParser.EBML_MAGIC)) {
        // MP4: walk the top-level boxes up to mdat
        var offset = 0L
        var boxes = 0
        // At most 64 top-level boxes are examined, so a file of endless small boxes cannot keep
        // the probe reading.
        while (++boxes <= 64) {
            val header = when (val box = window.read(16, offset)) {
                is BytesPayload -> box.bytes
                is Resolved -> return box.result
            }
            // Fewer than eight bytes leaves no full size and type to read, so the walk stops.
            if (header.size < 8) break
            val type = String(header, 4, 4, Charsets.UTF_8)
            if (type == "mdat") {
                val fileEnd = window.end
                val size = BoxParser.boxSize(header)
                if (size != null) {
                    // With mdat at offset 40 and a size of 1000, dataEnd is 1040: a window ending
                    // at or before 1040 gives FileEnd, and a longer one gives EndsAt(1040); a null
                    // size leaves UnknownEnd.
                    val dataEnd = size + offset
                    mediaEnd = if (dataEnd >= fileEnd) FileEnd else EndsAt(dataEnd)
                }
                return StartsAt(offset, mediaEnd)
            }
            // Only types in SKIPPABLE_BOXES are stepped over; any other box before mdat stops the
            // walk and the probe returns NoMediaData.
            if (type !in BoxParser.SKIPPABLE_BOXES) break
            // A null size also stops the walk, because the next box offset cannot be computed.
            val size = BoxParser.boxSize(header) ?: break
            offset += size
        }
    } else {
        // Matroska: skip the EBML header, then look for the Segment
        val ebmlBytes = when (val head = window.read(12, 0L)) {
            is BytesPayload -> head.bytes
            is Resolved -> return head.result
        }
        val ebmlHeader = BoxParser.readElementHeader(ebmlBytes)
        // Only a header whose ID matches the EBML header ID is followed; otherwise nothing more is
        // read.
        if (ebmlHeader != null && ebmlHeader.b == 0x1A45DFA3L) {
            val ebmlSize = ebmlHeader.c as Long?
            if (ebmlSize != null) {
                var offset = ebmlSize + ebmlHeader.a
                var reads = 0
                // This counter is one budget of 64 shared with the Segment child scan, which
                // increments it too, so the Matroska walk makes at most 64 element reads besides
                // the SeekHead body read.
                while (++reads <= 64) {
                    val bytes = when (val element = window.read(12, offset)) {
                        is BytesPayload -> element.bytes
                        is Resolved -> return element.result
                    }
                    val header = BoxParser.readElementHeader(bytes) ?: break
                    val size = header.c as Long?
                    if (header.b == 0x18538067L) {
                        // Segment: scan its children for the SeekHead and the first Cluster
                        val dataStart = offset + header.a
                        // An unknown Segment size, or one running past end, is cut to end:
                        // dataStart 50 with size 10000 and end 4000 scans children only up to
                        // 4000.
                        val segmentEnd = if (size != null) min(size + dataStart, end) else end
                        var cuesOffset: Long? = null
                        var child = dataStart
                        while (child < segmentEnd) {
                            if (++reads > 64) break
                            val childBytes = when (val element = window.read(12, child)) {
                                is BytesPayload -> element.bytes
                                is Resolved -> return element.result
                            }
                            val childHeader = BoxParser.readElementHeader(childBytes) ?: break
                            if (childHeader.b == 0x1F43B675L) {
                                // Cluster: media data starts here and runs up to the Cues
                                if (cuesOffset != null && cuesOffset < end) {
                                    mediaEnd = if (cuesOffset < child) FileEnd else EndsAt(cuesOffset)
                                }
                                // A Cluster reached before any SeekHead leaves cuesOffset null, so
                                // the end is UnknownEnd.
                                return StartsAt(child, mediaEnd)
                            }
                            // A child of unknown size cannot be stepped over, so the scan stops
                            // there.
                            val childSize = childHeader.c as Long? ?: break
                            // The SeekHead body is read in one piece only when it is at most 65536
                            // bytes; a larger one is stepped over like any other child.
                            if (childHeader.b == 0x114D9B74L && childSize <= 65536L) {
                                // SeekHead: look up the position of the Cues element
                                val seekHead = when (val element = window.read(childSize.toInt(), child + childHeader.a)) {
                                    is BytesPayload -> element.bytes
                                    is Resolved -> return element.result
                                }
                                var entry = 0
                                var entries = 0
                                var cuesPosition: Long? = null
                                while (entry < seekHead.size) {
                                    // At most 64 entries are read, and an entry whose declared
                                    // size runs past the buffer ends the loop.
                                    if (entries++ >= 64) break
                                    val entryHeader = BoxParser.readElementHeader(
                                        seekHead.copyOfRange(entry, min(seekHead.size, entry + 12)),
                                    ) ?: break
                                    val entrySize = entryHeader.c as Long? ?: break
                                    val valueStart = entry + entryHeader.a
                                    val entryEnd = valueStart + entrySize
                                    if (entryEnd > seekHead.size) break
                                    if (entryHeader.b == 0x4DBBL) {
                                        // Seek: a SeekID / SeekPosition pair
                                        val seekEnd = entryEnd.toInt()
                                        var field = valueStart
                                        var fields = 0
                                        var isCues = false
                                        var position: Long? = null
                                        // A missing or overrunning field marks the Seek malformed,
                                        // which discards its position even if a Cues SeekID was
                                        // seen.
                                        var malformed = false
                                        while (field < seekEnd && fields++ < 64) {
                                            val fieldHeader = BoxParser.readElementHeader(
                                                seekHead.copyOfRange(field, min(seekEnd, field + 12)),
                                            )
                                            if (fieldHeader == null) {
                                                malformed = true
                                                break
                                            }
                                            val fieldSize = fieldHeader.c as Long?
                                            if (fieldSize == null) {
                                                malformed = true
                                                break
                                            }
                                            var valueIndex = field + fieldHeader.a
                                            val fieldEnd = valueIndex + fieldSize
                                            if (fieldEnd > seekEnd) {
                                                malformed = true
                                                break
                                            }
                                            when (fieldHeader.b) {
                                                // The entry counts as Cues only when the SeekID
                                                // bytes equal CUES_ID exactly.
                                                0x53ABL -> isCues = seekHead.copyOfRange(valueIndex, fieldEnd.toInt())
                                                    .contentEquals(BoxParser.CUES_ID)
                                                0x53ACL -> {
                                                    val valueEnd = fieldEnd.toInt()
                                                    val length = valueEnd - valueIndex
                                                    // SeekPosition is read as a big-endian unsigned
                                                    // integer of one to eight bytes: 0x01 0x2C gives 256
                                                    // + 44 = 300. Any other length gives null, as does
                                                    // an eight-byte value whose top bit makes it
                                                    // negative.
                                                    position = if (length in 1..8) {
                                                        var value = 0L
                                                        while (valueIndex < valueEnd) {
                                                            value = (value shl 8) or (seekHead[valueIndex].toLong() and 0xffL)
                                                            valueIndex++
                                                        }
                                                        if (value >= 0L) value else null
                                                    } else {
                                                        null
                                                    }
                                                }
                                            }
                                            field = fieldEnd.toInt()
                                        }
                                        val seekPosition = if (!malformed && isCues) position else null
                                        // A later valid Cues entry replaces an earlier one, so the
                                        // last match in the SeekHead wins.
                                        if (seekPosition != null) {
                                            cuesPosition = seekPosition
                                        }
                                    }
                                    entry = entryEnd.toInt()
                                }
                                if (cuesPosition != null) {
                                    // The position counts from the Segment's data start, so a
                                    // position of 300 with dataStart 52 gives offset 352.
                                    cuesOffset = cuesPosition + dataStart
                                }
                            }
                            child = childHeader.a + childSize + child
                        }
                        // Only the first Segment is scanned; after its children the outer walk
                        // stops, whether or not a Cluster was found.
                        break
                    }
                    // A top-level element of unknown size ends the walk, since the next element
                    // cannot be located.
                    if (size == null) break
                    offset = size + header.a.toLong() + offset
                }
            }
        }
    }
    // Reached when no mdat or Cluster turns up within the limits, or a header check fails.
    return NoMediaData
}

/**
 * Suspends on the session's updateSets and returns its result unchanged.
 */
suspend fun updateTorrentSets(session: TorrentSession, first: Set<Any?>, second: Set<Any?>): Any? =
    session.updateSets(first, second)
