/*
 * Storage of one torrent: its directory and the backend that writes there. SessionAction marks it
 * released and closes the backend; ContinuationTask reads the free space of the directory.
 */
package org.tordelor.torrent.libtorrent

import java.io.Closeable
import java.io.File

class TorrentStorage(val directory: File, val backend: Closeable) {
    @Volatile var released: Boolean = false
}
