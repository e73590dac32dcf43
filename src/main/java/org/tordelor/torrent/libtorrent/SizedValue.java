/*
 * Immutable triple of an amount, an optional Long limit and a flag; the one-argument constructor
 * leaves limit null and flagged false.
 */
package org.tordelor.torrent.libtorrent;

public final class SizedValue {
    public final long amount;
    public final Long limit;
    public final boolean flagged;

    public SizedValue(long j) {
        this(j, null, false);
    }

    public SizedValue(long j, Long l, boolean z) {
        this.amount = j;
        this.limit = l;
        this.flagged = z;
    }
}
