/*
 * Downloads the source URL, asking for length as an Int or, without a length, for offset bytes. A
 * too-large-metadata error becomes a mismatch when a length was given.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.MetadataMismatchException
import app.torrent2.StreamSource
import app.torrent2.TorrentFile

class ReadBytesContinuation(
    val session: TorrentSession,
    val source: StreamSource,
    val length: Long?,
    val offset: Int,
) {
    suspend fun read(): ByteArray {
        return try {
            session.fetcher.download((source as TorrentFile).url, length?.toInt() ?: offset)
        } catch (e: TorrentMetadataTooLargeException) {
            // With no length, the original exception is rethrown.
            if (length != null) throw MetadataMismatchException() else throw e
        }
    }
}
