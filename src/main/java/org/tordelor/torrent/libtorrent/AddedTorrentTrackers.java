/*
 * Immutable pair of a tracker list and a tracker-tier list, with equality, hashing and a readable
 * string all based on both lists.
 */
package org.tordelor.torrent.libtorrent;

import java.util.ArrayList;

public final class AddedTorrentTrackers {
    public final ArrayList trackers;
    public final ArrayList trackerTiers;

    public AddedTorrentTrackers(ArrayList trackers, ArrayList trackerTiers) {
        this.trackers = trackers;
        this.trackerTiers = trackerTiers;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits to true; otherwise only another AddedTorrentTrackers whose two
        // lists are each equal counts as equal, and both lists must be non-null.
        if (this != other) {
            if (other instanceof AddedTorrentTrackers) {
                AddedTorrentTrackers that = (AddedTorrentTrackers) other;
                if (this.trackers.equals(that.trackers) && this.trackerTiers.equals(that.trackerTiers)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines 31 times the trackers hash with the tiers hash, using the same two fields that
        // equals compares.
        return this.trackerTiers.hashCode() + (this.trackers.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The string begins with AddedTorrent( rather than the full class name.
        StringBuilder builder = new StringBuilder("AddedTorrent(trackers=");
        builder.append(this.trackers);
        builder.append(", trackerTiers=");
        builder.append(this.trackerTiers);
        builder.append(")");
        return builder.toString();
    }
}
