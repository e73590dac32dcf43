/*
 * What one read of the stream carries into TorrentFileReader besides the bytes: the registry that
 * logs the first pieces the stream read (where each came from: the memory pool, a file, or the
 * swarm after a wait), and how long this read waited for its piece (null when it did not wait).
 */
package org.tordelor.torrent.libtorrent

class ReadContext(
    val registry: ConnectionRegistry,
    val waitedMs: Long?,
)
