/*
 * Media3 DataReader that reads from a streaming session through a SessionReadCache and tracks its
 * own byte position. Only the StreamingSession constructor sets up the cache that read casts to.
 * The other constructors store TorrentBuffer, ArrayDeque or LinkedHashSet values instead.
 */
package org.tordelor.torrent.libtorrent

import androidx.media3.common.DataReader
import buffers.TorrentBuffer
import app.cache3.PieceRange
import java.util.LinkedHashSet
import app.torrent2.SessionReadCache
import app.torrent2.TorrentSession as StreamingSession

class TorrentInputStream2 private constructor(
    var ctx: Any?,
    val buffer: Any?,
    var position: Long,
) : DataReader {

    constructor(variant: Int) : this(
        ctx = if (variant == 2) null else TorrentBuffer(),
        buffer = if (variant == 2) ArrayDeque<Any?>() else TorrentBuffer(),
        position = 0L,
    )

    constructor(ctx: PieceRange, buffer: LinkedHashSet<*>, position: Long) : this(
        ctx = ctx as Any?,
        buffer = buffer as Any?,
        position = position,
    )

    constructor(session: StreamingSession) : this(
        ctx = session,
        buffer = SessionReadCache(session),
        position = 0L,
    )

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val bytesRead = (this.buffer as SessionReadCache).get(position, buffer, offset, length)
        // Position advances only by the bytes actually read. A zero result leaves it unchanged,
        // and any negative result is returned as -1.
        if (bytesRead > 0) {
            position += bytesRead.toLong()
        }
        return if (bytesRead < 0) -1 else bytesRead
    }
}
