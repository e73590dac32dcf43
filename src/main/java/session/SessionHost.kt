/*
 * What hosts a stream session: its registry of owners, from which TorrentSession releases its
 * owner id when it closes and saves, and the engine's in-memory piece pool the session sets its
 * limit and its retained files on.
 */
package session

import app.background.MemoryStoragePool

interface SessionHost {
    val registry: Registry?

    val nativeApi: MemoryStoragePool

    interface Registry {
        fun release(ownerId: Int)
    }
}
