/*
 * Storage of one torrent: its directory and the backend that writes there. SessionAction marks it
 * released and closes the backend; ContinuationTask reads the free space of the directory;
 * closeAndSave flushes it and tells the owner whether it is still dirty.
 */
package org.tordelor.torrent.libtorrent

import java.io.Closeable
import java.io.File
import java.io.Flushable

class TorrentStorage(val directory: File, val backend: Closeable) {
    @Volatile var released: Boolean = false

    // Cleared by a flush that went through; closeAndSave reports it to the owner after its save.
    @Volatile private var flushed: Boolean = false

    /** Writes out what the backend holds, when it buffers (Flushable). */
    fun flush() {
        (backend as? Flushable)?.flush()
        flushed = true
    }

    /** True until a flush has gone through on a storage not yet released. */
    fun isDirty(): Boolean = !released && !flushed
}
