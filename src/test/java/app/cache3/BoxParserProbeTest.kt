/*
 * Checks BoxParser.probe against hand-built files: MP4 files made of size-and-type boxes and a
 * Matroska file made of raw element bytes. Each is read through a PrefixReader that sees only the
 * first available bytes, and the answer is NeedMore, Resolved with an index hint, or ProbeUnknown.
 */
package app.cache3

import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.tordelor.torrent.libtorrent.PrefixReader

/** The head probe's answers: how much of an MP4 or Matroska head playback needs, and where its index sits. */
class BoxParserProbeTest {
    /**
     * Builds an MP4 box: a big-endian 32-bit size that counts the 8-byte header, a four-character
     * type, then a zeroed payload. For example, box("ftyp", 16) is 24 bytes.
     */
    private fun box(type: String, payload: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val size = 8 + payload
        out.write(byteArrayOf((size ushr 24).toByte(), (size ushr 16).toByte(), (size ushr 8).toByte(), size.toByte()))
        out.write(type.toByteArray(Charsets.ISO_8859_1))
        out.write(ByteArray(payload))
        return out.toByteArray()
    }

    /**
     * Clips every read to the first available bytes, so the parser sees only the downloaded
     * prefix.
     */
    private fun head(bytes: ByteArray, available: Int) = object : PrefixReader {
        override fun readHead(offset: Long, length: Int): ByteArray =
            bytes.copyOfRange(offset.toInt(), minOf(offset.toInt() + length, available, bytes.size).coerceAtLeast(offset.toInt()))
    }

    private fun probe(bytes: ByteArray, available: Int) =
        BoxParser.probe(head(bytes, available), available.toLong(), bytes.size.toLong())

    @Test
    fun mp4WithMoovFirstNeedsTheHeadUpToMoovsEnd() {
        val file = box("ftyp", 16) + box("moov", 1000) + box("mdat", 5000)
        // ftyp takes bytes 0 to 24 and moov declares 1008 bytes, so with 100 bytes on hand the
        // head must reach 24 + 1008 = 1032. With 2000 bytes the moov is whole and no tail hint is
        // needed.
        assertEquals(NeedMore(1032L), probe(file, 100))
        assertEquals(Resolved(1032L, NoHint), probe(file, 2000))
    }

    @Test
    fun mp4WithMoovAfterMdatPointsTheTailAtIt() {
        val file = box("ftyp", 16) + box("mdat", 5000) + box("moov", 300)
        // The mdat header at 24 gives its size as 5008, so moov starts at 5032. The 64 bytes on
        // hand are enough, and the head ends after ftyp.
        assertEquals(Resolved(24L, StartsAt(5032L)), probe(file, 64))
    }

    @Test
    fun matroskaNeedsTheHeadUpToTheFirstClusterAndFindsTheCues() {
        // EBML header (empty), then a Segment of unknown size holding a SeekHead that points
        // at the Cues, an Info, a Cluster, and the Cues after it.
        val seek = byteArrayOf(0x4D, 0xBB.toByte(), 0x8B.toByte(),
            0x53, 0xAB.toByte(), 0x84.toByte(), 0x1C, 0x53, 0xBB.toByte(), 0x6B,
            0x53, 0xAC.toByte(), 0x81.toByte(), 0x40)
        val seekHead = byteArrayOf(0x11, 0x4D, 0x9B.toByte(), 0x74, (0x80 or seek.size).toByte()) + seek
        val info = byteArrayOf(0x15, 0x49, 0xA9.toByte(), 0x66, 0x82.toByte(), 0, 0)
        val cluster = byteArrayOf(0x1F, 0x43, 0xB6.toByte(), 0x75, 0x84.toByte(), 0, 0, 0, 0)
        val segmentHeader = byteArrayOf(0x18, 0x53, 0x80.toByte(), 0x67, 0xFF.toByte())
        val ebml = byteArrayOf(0x1A, 0x45, 0xDF.toByte(), 0xA3.toByte(), 0x80.toByte())
        val beforeCues = ebml + segmentHeader + seekHead + info + cluster
        val padding = ByteArray(0x40 - (seekHead.size + info.size + cluster.size))
        val cues = byteArrayOf(0x1C, 0x53, 0xBB.toByte(), 0x6B, 0x80.toByte())
        val file = beforeCues + padding + cues
        // ebml and segmentHeader are 5 bytes each, so segment data starts at 10. seekHead is 19
        // bytes and info is 7, which puts the cluster at 36. The 29 bytes of padding place the
        // cues at 10 + 0x40 = 74.
        val segmentData = (ebml.size + segmentHeader.size).toLong()
        val clusterAt = segmentData + seekHead.size + info.size
        assertEquals(Resolved(clusterAt, StartsAt(segmentData + 0x40)), probe(file, file.size))
        // With only 12 bytes on hand, the probe asks for a head of 22 bytes.
        assertEquals(NeedMore(segmentData + 12), probe(file, segmentData.toInt() + 2))
    }

    @Test
    fun anythingElseIsUnknown() {
        assertEquals(ProbeUnknown, probe(ByteArray(64) { it.toByte() }, 64))
    }
}
