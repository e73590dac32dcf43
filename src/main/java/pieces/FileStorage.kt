/*
 * The storage of a file selection (FileSelection.storage): a file's download priority is set
 * there, and its pending writes are flushed there, by file index within the torrent.
 */
package pieces

import org.libtorrent4j.Priority

interface FileStorage {
    fun setPriority(fileIndex: Int, priority: Priority)

    fun flush(fileIndex: Int)
}
