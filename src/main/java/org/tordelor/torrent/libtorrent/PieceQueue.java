/*
 * Contract for reading and replacing a piece order and querying each piece's priority.
 */
package org.tordelor.torrent.libtorrent;

import java.util.ArrayList;

public interface PieceQueue {
    int[] getOrder();

    void setOrder(ArrayList<kotlin.Pair<Integer, Integer>> order);

    int priorityOf(int piece);
}
