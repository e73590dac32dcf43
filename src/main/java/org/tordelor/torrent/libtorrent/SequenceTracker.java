/*
 * Holds a capacity, a naturally ordered TreeSet of entries, a sequence number, a count and dirty
 * and closed flags. closed is volatile and getSequence is synchronized, so other threads read
 * current values.
 */
package org.tordelor.torrent.libtorrent;

import java.util.TreeSet;

public final class SequenceTracker {
    public volatile boolean closed;
    public long sequence;
    public int count;
    public boolean dirty;
    public final int capacity;
    public final TreeSet entries;

    public SequenceTracker(int capacity) {
        this.capacity = capacity;
        this.entries = new TreeSet<>();
    }

    public final synchronized long getSequence() {
        return this.sequence;
    }

    // Bumped under this object's monitor each time TorrentSession closes the sequence; active says
    // whether a sequence was running, so the close ends it only then.
    public long epoch;
    public boolean active;
}
