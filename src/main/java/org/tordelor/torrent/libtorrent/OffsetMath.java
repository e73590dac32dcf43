/*
 * Doubles a block number into an offset, multiplying in long so large block numbers cannot
 * overflow int.
 */
package org.tordelor.torrent.libtorrent;

public final class OffsetMath {
    public static long blockOffset(int block) {
        return block * 2L;
    }
}
