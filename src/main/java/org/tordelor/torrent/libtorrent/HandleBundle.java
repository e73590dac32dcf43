/*
 * An immutable grouping of a PieceChange, a size and a QuotaPermit, all set once in the
 * constructor.
 */
package org.tordelor.torrent.libtorrent;

public final class HandleBundle {
    public final long size;
    public final Permit metadata;
    public final PieceChange peerSet;

    public HandleBundle(PieceChange pieceChange, long size, Permit quotaPermit) {
        this.peerSet = pieceChange;
        this.size = size;
        this.metadata = quotaPermit;
    }
}
