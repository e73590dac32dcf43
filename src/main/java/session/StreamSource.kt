/*
 * A stream session seen as the source of a file's bytes: a fresh reader per caller, the disk
 * usage of its cache, and confirmFile, which answers whether a file request was written and
 * confirmed. org.tordelor.torrent.libtorrent.TorrentSession implements it.
 */
package session

import app.stream.StreamReader
import cache.FileRequest
import org.tordelor.torrent.cache.DiskUsage

interface StreamSource {
    fun openReader(): StreamReader

    suspend fun diskUsage(): DiskUsage

    suspend fun confirmFile(request: FileRequest): Boolean
}
