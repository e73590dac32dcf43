/*
 * Mutable pair of an optional piece index and a count.
 */
package org.tordelor.torrent.libtorrent;

public final class PieceCounter {
    public Integer index;
    public int count;
}
