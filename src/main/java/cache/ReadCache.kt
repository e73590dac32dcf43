/*
 * The stream session's cache of pieces read for the player, by piece index. A seek clears it and
 * raises its generation under its own lock, so the generation after a seek differs from before.
 */
package cache

class ReadCache {
    val entries = HashMap<Int, ByteArray>()
    var generation: Long = 0L

    /** The storage-read slots reads reserve space in (PieceTask); null while the session has none. */
    @Volatile var store: ReadSlotStore? = null
}
