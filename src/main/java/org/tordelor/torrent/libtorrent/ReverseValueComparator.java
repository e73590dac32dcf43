/*
 * Descending comparator over PeerStat payload rates, delegating the comparison itself to
 * ContentScreenKt.compareValues.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.comparisons.ComparisonsKt;
import java.util.Comparator;

/**
 * Orders peers by payload rate, highest first.
 */
public final class ReverseValueComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        PeerStat second = (PeerStat)b;
        PeerStat first = (PeerStat)a;
        // Passing b's rate first reverses the order, so rates 10 and 50 sort as 50 then 10; any
        // argument that is not a PeerStat throws ClassCastException.
        return ComparisonsKt.compareValues(second.payloadBps, first.payloadBps);
    }
}
