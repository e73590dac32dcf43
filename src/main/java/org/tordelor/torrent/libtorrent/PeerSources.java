/*
 * Immutable value holding six peer counts, one per source: tracker, dht, pex, lsd, resume and
 * incoming. The companion's fromPeers builds one by counting source flag bits over a peer list.
 * Equality compares all six counts, and hashing and toString follow the same field order.
 */
package org.tordelor.torrent.libtorrent;

import text.FormatUtil;
import app.util.IntHashUtils;
import app.format.LambdaCache;

public final class PeerSources {
    public static final PeerSourcesCompanion Companion = new PeerSourcesCompanion();
    public final int tracker;
    public final int dht;
    public final int pex;
    public final int lsd;
    public final int resume;
    public final int incoming;

    public PeerSources(int tracker, int dht, int pex, int lsd, int resume, int incoming) {
        this.tracker = tracker;
        this.dht = dht;
        this.pex = pex;
        this.lsd = lsd;
        this.resume = resume;
        this.incoming = incoming;
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (this == other) {
            return true;
        } else if (!(other instanceof PeerSources)) {
            return false;
        } else {
            PeerSources that = (PeerSources) other;
            if (this.tracker != that.tracker) {
                return false;
            } else if (this.dht != that.dht) {
                return false;
            } else if (this.pex != that.pex) {
                return false;
            } else if (this.lsd != that.lsd) {
                return false;
            } else if (this.resume != that.resume) {
                return false;
            } else {
                return this.incoming == that.incoming;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Starts from 31 times the tracker hash and folds dht, pex, lsd and resume through
        // IntHashUtils.combine with multiplier 31. The incoming hash is added last without a
        // further multiply.
        int hash = Integer.hashCode(this.tracker) * 31;
        hash = IntHashUtils.combine(this.dht, hash, 31);
        hash = IntHashUtils.combine(this.pex, hash, 31);
        hash = IntHashUtils.combine(this.lsd, hash, 31);
        hash = IntHashUtils.combine(this.resume, hash, 31);
        return Integer.hashCode(this.incoming) + hash;
    }

    @Override
    public final String toString() {
        // The helpers receive the labels and values for tracker, dht, pex and lsd; resume and
        // incoming are appended directly, followed by the closing parenthesis.
        StringBuilder builder = FormatUtil.openWithInts(this.tracker, this.dht, "PeerSources(tracker=", ", dht=", ", pex=");
        LambdaCache.appendInt2(builder, this.pex, ", lsd=", this.lsd, ", resume=");
        builder.append(this.resume);
        builder.append(", incoming=");
        builder.append(this.incoming);
        builder.append(")");
        return builder.toString();
    }
}
