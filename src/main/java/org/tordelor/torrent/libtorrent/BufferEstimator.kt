/*
 * Estimates how much of the stream to keep buffered, from a throughput window, the file layout
 * and the configured buffer target in bytes. TorrentSession creates one per session.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import policy.ThroughputWindow

class BufferEstimator(
    val throughput: ThroughputWindow,
    val layout: FileLayout,
    val targetBytes: Long,
)
