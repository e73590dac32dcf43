/*
 * Immutable value holding four counters, reply and peer counts from trackers and from DHT, with
 * field-by-field equality, a matching hash and a readable string form.
 */
package org.tordelor.torrent.libtorrent;

import app.format.LambdaCache;
import hashing.HashUtil;
import text.FormatUtil;

public final class TrackerStatsSnapshot {
    public final long trackerReplies;
    public final long trackerPeers;
    public final long dhtReplies;
    public final long dhtPeers;

    public TrackerStatsSnapshot(long trackerReplies, long trackerPeers, long dhtReplies, long dhtPeers) {
        this.trackerReplies = trackerReplies;
        this.trackerPeers = trackerPeers;
        this.dhtReplies = dhtReplies;
        this.dhtPeers = dhtPeers;
    }

    public final long getDhtReplies() {
        return this.dhtReplies;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TrackerStatsSnapshot)) {
            return false;
        }
        // Compares the counters in declaration order and returns false at the first one that
        // differs.
        TrackerStatsSnapshot trackerStatsSnapshot = (TrackerStatsSnapshot)object;
        if (this.trackerReplies != trackerStatsSnapshot.trackerReplies) {
            return false;
        }
        if (this.trackerPeers != trackerStatsSnapshot.trackerPeers) {
            return false;
        }
        if (this.dhtReplies != trackerStatsSnapshot.dhtReplies) {
            return false;
        }
        return this.dhtPeers == trackerStatsSnapshot.dhtPeers;
    }

    @Override
    public final int hashCode() {
        // Folds trackerReplies, trackerPeers and dhtReplies through HashUtil.hashLong with
        // multiplier 31, then adds the hash of dhtPeers. It uses the same four fields as equals,
        // so equal snapshots always hash alike.
        int n = HashUtil.hashLong(HashUtil.hashLong(Long.hashCode(this.trackerReplies) * 31, 31, this.trackerPeers), 31, this.dhtReplies);
        return Long.hashCode(this.dhtPeers) + n;
    }

    @Override
    public final String toString() {
        // The label strings handed to FormatUtil and LambdaCache build a line listing all four
        // counters in order, for example Snapshot(trackerReplies=3, trackerPeers=40, dhtReplies=1,
        // dhtPeers=12).
        StringBuilder stringBuilder = FormatUtil.builderWithLong(this.trackerReplies, "Snapshot(trackerReplies=", ", trackerPeers=");
        stringBuilder.append(this.trackerPeers);
        FormatUtil.appendLabeledLong(stringBuilder, ", dhtReplies=", this.dhtReplies, ", dhtPeers=");
        return LambdaCache.finishWithLong(this.dhtPeers, ")", stringBuilder);
    }
}
