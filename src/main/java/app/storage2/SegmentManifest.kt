/*
 * Converts a manifest to and from key=value text. encode fixes the key set for each root kind, and
 * SUPPORTED_FIELDS is derived from it. decode parses the text, checks the version and key set,
 * rebuilds the manifest and accepts it only if encoding it reproduces the parsed map.
 */
package app.storage2

import java.util.UUID

/**
 * A torrent's cache placement and segment layout, stored as newline-terminated `key=value`
 * lines. Decoding is strict: only text whose fields re-encode to exactly the same fields is
 * accepted.
 */
internal data class SegmentManifest(
    val placement: TorrentPlacement,
    val format: SegmentStorageFormat,
) {
    companion object {
        private const val VERSION = 1

        /** The key sets that [encode] produces, one per root kind. */
        val SUPPORTED_FIELDS: Set<Set<String>> = buildSet {
            val format = SegmentStorageFormat(1, 1)
            val infoHash = "0".repeat(40)
            val uuid = UUID(0, 0)
            listOf(
                CacheRootId(uuid),
                LibraryRootId(uuid, fileSystemUuid = null),
            ).forEach { rootId ->
                val placement = TorrentPlacement(infoHash, rootId, generation = uuid)
                add(encode(placement, format).keys)
            }
        }

        fun encode(placement: TorrentPlacement, format: SegmentStorageFormat): Map<String, String> =
            buildMap {
                put("version", VERSION.toString())
                put("pieceLength", format.pieceLengthBytes.toString())
                put("piecesPerSegment", format.piecesPerSegment.toString())
                put("infoHash", placement.infoHash)
                put("generation", placement.generation.toString())
                when (val root = placement.rootId) {
                    is CacheRootId -> {
                        put("root", "cache")
                        put("rootUuid", root.namespace.toString())
                    }
                    is LibraryRootId -> {
                        put("root", "library")
                        put("rootUuid", root.libraryId.toString())
                        // A missing file-system UUID is written as an empty value, which decode
                        // turns back into null.
                        put("fileSystemUuid", root.fileSystemUuid ?: "")
                    }
                }
            }

        fun decode(bytes: ByteArray): SegmentManifest? {
            val fields = parseFields(bytes) ?: return null
            // Matching a supported key set rejects missing and extra keys before any getValue,
            // though the set may still belong to the other root kind.
            if (fields["version"] != VERSION.toString() || fields.keys !in SUPPORTED_FIELDS) return null
            // Bad UUIDs, non-numeric or overflowing integers and a library root without
            // fileSystemUuid all throw inside runCatching and give null; a cache root with the
            // library key set fails the final re-encode comparison instead.
            return runCatching {
                val rootId = when (fields.getValue("root")) {
                    "cache" -> CacheRootId(UUID.fromString(fields.getValue("rootUuid")))
                    "library" -> LibraryRootId(
                        libraryId = UUID.fromString(fields.getValue("rootUuid")),
                        fileSystemUuid = fields.getValue("fileSystemUuid").ifEmpty { null },
                    )
                    else -> return null
                }
                val placement = TorrentPlacement(
                    infoHash = fields.getValue("infoHash"),
                    rootId = rootId,
                    generation = UUID.fromString(fields.getValue("generation")),
                )
                val format = SegmentStorageFormat(
                    fields.getValue("pieceLength").toInt(),
                    fields.getValue("piecesPerSegment").toInt(),
                )
                // Re-encoding must reproduce the parsed fields exactly, so non-canonical
                // spellings (leading zeros, a '+' sign, upper-case UUIDs) are rejected.
                SegmentManifest(placement, format).takeIf { encode(it.placement, it.format) == fields }
            }.getOrElse { null }
        }

        private fun parseFields(bytes: ByteArray): Map<String, String>? {
            // Input that is not well-formed UTF-8 is rejected rather than decoded with replacement
            // characters.
            val text = runCatching { bytes.decodeToString(throwOnInvalidSequence = true) }.getOrNull()
                ?: return null
            // Every line, the last one included, must end with a newline.
            if (!text.endsWith("\n")) return null
            // Blank lines, lines without '=' and lines starting with '=' are rejected; the value
            // keeps everything after the first '=', including any carriage return.
            val pairs = text.dropLast(1).split("\n").map { line ->
                val separator = line.indexOf('=')
                if (separator <= 0) return null
                line.substring(0, separator) to line.substring(separator + 1)
            }
            // A repeated key shrinks the map, so lines a=1 and a=2 give two pairs but one key, and
            // the result is null.
            return pairs.toMap().takeIf { it.size == pairs.size }
        }
    }
}
