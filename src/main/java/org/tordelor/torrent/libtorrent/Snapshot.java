/*
 * Immutable value with a revision number and three flags (protected, urgent and managed), giving
 * equality, a hash and a text form over all four.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;

public final class Snapshot {
    public final long revision;
    public final boolean isProtected;
    public final boolean managed;
    public final boolean urgent;

    /**
     * The parameter order is revision, isProtected, urgent, managed, which differs from the field
     * declaration order, so callers must pass urgent third and managed last.
     */
    public Snapshot(long revision, boolean isProtected, boolean urgent, boolean managed) {
        this.revision = revision;
        this.isProtected = isProtected;
        this.urgent = urgent;
        this.managed = managed;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Snapshot) {
            Snapshot snapshot = (Snapshot) obj;
            return this.revision == snapshot.revision && this.isProtected == snapshot.isProtected && this.urgent == snapshot.urgent && this.managed == snapshot.managed;
        }
        return false;
    }

    /**
     * Mixes revision, isProtected and urgent with multiplier 31 through HashUtil, then adds
     * managed's hash, so all four fields that equals compares also affect the hash.
     */
    public final int hashCode() {
        return Boolean.hashCode(this.managed) + HashUtil.mixBoolean(HashUtil.mixBoolean(Long.hashCode(this.revision) * 31, 31, this.isProtected), 31, this.urgent);
    }

    public final String toString() {
        return "Snapshot(revision=" + this.revision + ", protected=" + this.isProtected + ", urgent=" + this.urgent + ", managed=" + this.managed + ")";
    }
}
