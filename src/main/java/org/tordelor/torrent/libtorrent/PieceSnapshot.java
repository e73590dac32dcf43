/*
 * Groups three collections passed in at construction, keys, seen and items, keeping the given
 * references rather than copies.
 */
package org.tordelor.torrent.libtorrent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class PieceSnapshot {
    public final Set keys;
    public final HashSet seen;
    public final ArrayList items;

    public PieceSnapshot(Set keys, HashSet seen, ArrayList items) {
        this.keys = keys;
        this.seen = seen;
        this.items = items;
    }
}
