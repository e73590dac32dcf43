/*
 * Where a piece that a read waits on seems to be stuck, as ReadWaitTrace.describe names it in its
 * log line: not yet in the download queue, still on the network, waiting for its hash check, or
 * hashed and waiting to be flushed.
 */
package org.tordelor.torrent.libtorrent

enum class ReadStage {
    Untouched,
    Network,
    Hash,
    Flush,
}
