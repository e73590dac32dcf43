/*
 * Immutable pair of a piece index and a long offset.
 */
package org.tordelor.torrent.libtorrent;

public final class IndexedOffset {
    public final int index;
    public final long offset;

    public IndexedOffset(int index, long offset) {
        this.index = index;
        this.offset = offset;
    }
}
