/*
 * Mutable state for one transfer. The handle and totalBytes are fixed at construction, with
 * totalBytes copied once from info.generation. The offset, deadline, ranges, owner and byte and
 * time counters can all be updated later.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.CacheBudget;
import app.cache3.PieceRange;
import transfer.TransferHandle;

public final class TransferState {
    public long startOffset;
    public Long deadline;
    public final TransferHandle handle;

    public PieceRange fileInfo;

    /**
     * A second piece range the transfer also holds, or null when it has none (LambdaDispatcher
     * kind 4 counts a piece as held when either range contains it).
     */
    public PieceRange secondaryRange;

    public CacheBudget range;

    public ReadOwner info;
    public final long totalBytes;
    public long lastUpdate;
    public long bytesWanted;
    public long bytesDone;
    public long lastSeen;
    public long lastPosition;

    public TransferState(TransferHandle handle, long startOffset, ReadOwner info) {
        this.handle = handle;
        this.startOffset = startOffset;
        this.info = info;
        this.totalBytes = info.generation;
        // Starts at Long.MIN_VALUE rather than 0, so an unset value can be told apart from a real
        // value of 0. The other counters start at 0, and the reference fields start at null.
        this.lastUpdate = Long.MIN_VALUE;
    }
}
