/*
 * Integer predicate backed by a LinkedHashSet held by reference, so later changes to the set
 * change its answers; mode 0 keeps keys missing from the set, any other mode keeps keys present.
 */
package org.tordelor.torrent.libtorrent;

import java.util.LinkedHashSet;

public final class LinkedSetFilter implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final LinkedHashSet keys;

    public LinkedSetFilter(LinkedHashSet linkedHashSet, int switching) {
        this.mode = switching;
        this.keys = linkedHashSet;
    }

    @Override
    public final Object invoke(Object bitRange) {
        Integer key = (Integer) bitRange;
        switch (this.mode) {
            case 0:
                return !this.keys.contains(key);
            default:
                return this.keys.contains(key);
        }
    }
}
