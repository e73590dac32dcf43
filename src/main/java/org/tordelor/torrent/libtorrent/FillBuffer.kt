/*
 * The buffer a stop point fills. TorrentSession swaps it under bufferLock and moves its state
 * from Filling to Finishing when the buffer is finishing.
 */
package org.tordelor.torrent.libtorrent

class FillBuffer {
    val state: java.util.concurrent.atomic.AtomicReference<FillState> =
        java.util.concurrent.atomic.AtomicReference(FillState.Filling)
}
