/*
 * Per-request state for one piece: index, length and owner are fixed, while offset, deadline and
 * finished start at the given offset, zero and false and stay open to change by users.
 */
package org.tordelor.torrent.libtorrent;

public final class PieceRequestState {
    public boolean finished;
    public long deadline;
    public final int index;
    public long offset;
    public final long length;
    public final ReadOwner owner;

    public PieceRequestState(int piece, long nextOffset, long size, ReadOwner activeOwner) {
        this.index = piece;
        this.offset = nextOffset;
        this.length = size;
        this.owner = activeOwner;
    }
}
