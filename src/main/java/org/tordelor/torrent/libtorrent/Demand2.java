/*
 * Holds three mutable public fields (needed, started and a waiters count) and gives value
 * equality, a hash and a text form that all use those three fields. The fields can be changed
 * after construction, so changing one while the object sits in a hash-based set or map leaves it
 * under a stale hash.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;

public final class Demand2 {
    public boolean needed;
    public boolean started;
    public int waiters;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Demand2) {
            Demand2 demand = (Demand2) obj;
            return this.needed == demand.needed && this.started == demand.started && this.waiters == demand.waiters;
        }
        return false;
    }

    /**
     * Mixes needed and started through HashUtil.mixBoolean with multiplier 31, then adds waiters'
     * hash, so objects that are equal under equals always hash the same.
     */
    public final int hashCode() {
        return Integer.hashCode(this.waiters) + HashUtil.mixBoolean(Boolean.hashCode(this.needed) * 31, 31, this.started);
    }

    public final String toString() {
        boolean needed = this.needed;
        boolean started = this.started;
        int waiters = this.waiters;
        StringBuilder sb = new StringBuilder("Demand(needed=");
        sb.append(needed);
        sb.append(", started=");
        sb.append(started);
        sb.append(", waiters=");
        return HashUtil.finishString(sb, waiters, ")");
    }
}
