/*
 * The resume bitmap write that PieceSelection.verifyAgainst runs through the directory cache's
 * runWithReceipt: kind 16 of the merged one-argument lambda class app.navigation.OneArgLambda,
 * moved here unchanged (that class still calls it for kind 16), so that the storage chain doesn't
 * wait on the other kinds of that class.
 */
package org.tordelor.torrent.libtorrent

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.BitSet

class ResumeBitmapWrite(
    private val capture1: Any?,
    private val capture2: Any?,
    private val capture3: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = run {
        // The key and bitset are copied first, so changes the caller makes afterwards don't
        // alter the bytes written.
        val writer = capture1 as ResumeWriter
        val keyBytes = capture2 as ByteArray
        val pieces = capture3 as BitSet
        writer.guard.checkOpen()
        val store = writer.segments
        val keyCopy = keyBytes.copyOf()
        val piecesCopy = pieces.clone() as BitSet
        val directory = store.directory
        // Writing proceeds when there is no clean marker, or when the marker is deleted and
        // store.syncDirectory() succeeds; otherwise the result is false.
        if (!File(directory, "segments.clean").exists()
            || File(directory, "segments.clean").delete() && store.syncDirectory()
        ) {
            val file = File(directory, "segments.resume")
            val bitmap = piecesCopy.toByteArray()
            val buffer = ByteArrayOutputStream()
            // After the header the record holds the key length, key bytes, bitmap length and
            // bitmap bytes, with big-endian ints from DataOutputStream.
            DataOutputStream(buffer).use { out ->
                // header magic and format version
                out.writeInt(1145459538)
                out.writeInt(1)
                out.writeInt(keyCopy.size)
                out.write(keyCopy)
                out.writeInt(bitmap.size)
                out.write(bitmap)
            }
            // The whole record is built in memory and handed to store.writeAtomically in one call, and
            // its result becomes the return value.
            store.writeAtomically(file, buffer.toByteArray())
        } else {
            false
        }
    }
}
