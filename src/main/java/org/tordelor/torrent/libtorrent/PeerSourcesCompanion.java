/*
 * Builds a PeerSources summary from a list of PeerStat entries. For each of six PeerSourceFlags
 * bits it counts how many peers have that bit set. A peer with several bits set counts toward each
 * of them, so the six totals can add up to more than the list size.
 */
package org.tordelor.torrent.libtorrent;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class PeerSourcesCompanion {

    public static PeerSources fromPeers(List peers) {
        return new PeerSources(countSourceFlag(PeerSourceFlags.TRACKER, peers), countSourceFlag(PeerSourceFlags.DHT, peers),
                countSourceFlag(PeerSourceFlags.PEX, peers), countSourceFlag(PeerSourceFlags.LSD, peers),
                countSourceFlag(PeerSourceFlags.RESUME, peers), countSourceFlag(PeerSourceFlags.INCOMING, peers));
    }

    // Counts the peers whose source bits contain the given flag.
    public static final int countSourceFlag(int flag, List peers) {
        // An empty list yields zero without creating an iterator.
        if (peers.isEmpty()) {
            return 0;
        } else {
            Iterator iterator = peers.iterator();
            int count = 0;

            while (iterator.hasNext()) {
                // Elements must be PeerStat. The count only turns negative after more than
                // Integer.MAX_VALUE matches, which is reported as a count overflow.
                if ((((PeerStat) iterator.next()).source & flag) != 0 && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                    // throwCountOverflow always throws, so this statement is never reached.
                    throw null;
                }
            }

            return count;
        }
    }
}
