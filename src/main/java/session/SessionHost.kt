/*
 * What hosts a stream session: its registry of owners, from which TorrentSession releases its
 * owner id when it closes and saves.
 */
package session

interface SessionHost {
    val registry: Registry?

    interface Registry {
        fun release(ownerId: Int)
    }
}
