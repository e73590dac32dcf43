/*
 * Turns a placement into a string triple and back. The root becomes "cache:<namespace>" or
 * "library:<id>:<filesystem uuid or empty>", and the generation becomes its UUID text. toPlacement
 * undoes this and accepts only text that the constructor itself would write, so a key and its
 * placement convert round trip.
 */
package app.cache2

import app.storage2.PlacementRoot
import app.storage2.CacheRootId
import app.storage2.LibraryRootId
import app.storage2.TorrentPlacement

/**
 * The key of one release's bytes on one root under one generation: the
 * serialized form of a [TorrentPlacement].
 */
data class TorrentCacheKey(
    val infoHash: String,
    val rootId: String,
    val generation: String,
) {
    /**
     * Builds the key from a placement, using rootKey for the root and the UUID's toString for the
     * generation.
     */
    internal constructor(placement: TorrentPlacement) : this(
        infoHash = placement.infoHash,
        rootId = rootKey(placement.rootId),
        generation = placement.generation.toString(),
    )

    /**
     * The placement this key names, or null if the serialized form does not
     * parse.
     */
    internal fun toPlacement(): TorrentPlacement? = try {
        // At most three parts: the root kind, its uuid and, for a library, the
        // filesystem uuid.
        val parts = rootId.split(':', limit = 3)
        // If there is no second part, this throws and the result is null.
        val uuid = java.util.UUID.fromString(parts[1])
        // UUID.fromString accepts forms such as uppercase hex, but toString writes lowercase.
        // Requiring the text to be unchanged rejects keys that would not serialize back to the
        // same string.
        require(uuid.toString() == parts[1])
        val root: PlacementRoot = when (parts[0]) {
            "cache" -> {
                // Because of limit = 3, "cache:<uuid>:x" splits into three parts and is rejected.
                require(parts.size == 2)
                CacheRootId(uuid)
            }
            "library" -> {
                // rootKey always writes the trailing colon, so a library key has three parts even
                // when the filesystem uuid is absent.
                require(parts.size == 3)
                // An empty last part encodes a missing filesystem uuid.
                LibraryRootId(uuid, parts[2].ifEmpty { null })
            }
            else -> throw IllegalStateException("unknown torrent root")
        }
        TorrentPlacement(
            infoHash = infoHash,
            rootId = root,
            generation = java.util.UUID.fromString(generation)
                .also { require(it.toString() == generation) },
        )
    } catch (_: Throwable) {
        // Any failure, whether a bad UUID, a failed require, a missing part or an unknown kind,
        // gives null.
        null
    }

    companion object {
        /**
         * A library with no filesystem uuid ends in a bare colon, which toPlacement reads back as
         * null.
         */
        private fun rootKey(root: PlacementRoot): String = when (root) {
            is CacheRootId -> "cache:${root.namespace}"
            is LibraryRootId -> "library:${root.libraryId}:${root.fileSystemUuid.orEmpty()}"
        }
    }
}
