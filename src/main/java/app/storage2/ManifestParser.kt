/*
 * Parses big-endian binary data: magic, version, then two length-prefixed blocks (metadata, then
 * bits), with no bytes allowed after them. Any mismatch, truncation or other IOException yields
 * null instead of a VariantHolder.
 */
package app.storage2

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException
import java.util.BitSet

internal object ManifestParser {
    /** Header magic and format version expected at the start of the data. */
    private const val MAGIC = 0x44465352
    private const val VERSION = 1

    fun parseManifest(bytes: ByteArray): VariantHolder? = try {
        DataInputStream(ByteArrayInputStream(bytes)).use { input ->
            if (input.readInt() != MAGIC || input.readInt() != VERSION) return@use null
            // On a ByteArrayInputStream, available() is the exact remaining count, so an oversized
            // declared length is rejected before anything is allocated.
            val metaSize = input.readInt().checkedSize(input) ?: return@use null
            val metadata = ByteArray(metaSize)
            input.readFully(metadata)
            val integrityBlockSize = input.readInt().checkedSize(input) ?: return@use null
            val block = ByteArray(integrityBlockSize)
            input.readFully(block)
            if (input.available() != 0) return@use null
            // BitSet.valueOf reads bit n from bit n mod 8 of byte n / 8.
            VariantHolder(
                metadata = metadata,
                holder = BitSet.valueOf(block),
            )
        }
    } catch (e: IOException) {
        null
    }

    /** A block size is valid when it is non-negative and fits in the remaining input. */
    private fun Int.checkedSize(input: DataInputStream): Int? =
        this.takeIf { it in 0..input.available() }
}
