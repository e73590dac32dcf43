/*
 * Builds resume records byte by byte in the layout ReleaseStore.decodeResume reads and checks both
 * sides of it: a well-formed record gives back its data and piece set, while a foreign header, a
 * record cut short or a length past the end gives null.
 */
package app.storage2

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.BitSet
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ResumeRecordTest {
    /**
     * Writes the header int, the int 1, then the data and the bitmap, each behind a big-endian
     * length. The bitmap is BitSet.toByteArray, little-endian by bit, so bits 0, 5 and 9 become
     * the two bytes 0x21 and 0x02.
     */
    private fun record(magic: Int, data: ByteArray, pieces: BitSet): ByteArray {
        val buffer = ByteArrayOutputStream()
        DataOutputStream(buffer).use { out ->
            val bitmap = pieces.toByteArray()
            out.writeInt(magic)
            out.writeInt(1)
            out.writeInt(data.size)
            out.write(data)
            out.writeInt(bitmap.size)
            out.write(bitmap)
        }
        return buffer.toByteArray()
    }

    @Test
    fun decodesTheRecordResumeBitmapWriteWrites() {
        val pieces = BitSet().apply { set(0); set(5); set(9) }
        val decoded = ReleaseStore.decodeResume(record(1145459538, byteArrayOf(1, 2, 3), pieces))!!
        assertArrayEquals(byteArrayOf(1, 2, 3), decoded.data)
        assertEquals(pieces, decoded.pieces)
    }

    @Test
    fun anotherHeaderOrACutRecordGivesNull() {
        val good = record(1145459538, byteArrayOf(7, 7), BitSet().apply { set(1) })
        assertNull(ReleaseStore.decodeResume(record(42, byteArrayOf(7, 7), BitSet())))
        assertNull(ReleaseStore.decodeResume(good.copyOf(good.size - 1)))
    }

    @Test
    fun aLengthPastTheRecordGivesNull() {
        val buffer = ByteArrayOutputStream()
        DataOutputStream(buffer).use { out ->
            out.writeInt(1145459538)
            out.writeInt(1)
            out.writeInt(Int.MAX_VALUE)
            out.write(byteArrayOf(7, 7))
        }
        assertNull(ReleaseStore.decodeResume(buffer.toByteArray()))
    }
}
