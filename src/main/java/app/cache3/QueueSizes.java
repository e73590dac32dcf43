/*
 * Immutable value describing the player's queues: a track count and a segment byte size. Equality
 * and hashing use both fields, and EMPTY provides the all-zero case.
 */
package app.cache3;

/** Sizes of the player's queues. */
public final class QueueSizes {

    /**
     * One shared all-zero instance. It compares equal to any new QueueSizes(0, 0).
     */
    public static final QueueSizes EMPTY = new QueueSizes(0, 0);

    public final int tracks;
    public final int segmentBytes;

    public QueueSizes(int tracks, int segmentBytes) {
        this.tracks = tracks;
        this.segmentBytes = segmentBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueueSizes)) {
            return false;
        }
        QueueSizes other = (QueueSizes) o;
        if (tracks != other.tracks) {
            return false;
        }
        return segmentBytes == other.segmentBytes;
    }

    @Override
    public int hashCode() {
        // The hash is tracks * 31 + segmentBytes, so (1, 2) hashes to 33. It matches equals on
        // both fields.
        return Integer.hashCode(tracks) * 31 + Integer.hashCode(segmentBytes);
    }

    @Override
    public String toString() {
        return "PlayerQueues(tracks=" + tracks + ", segmentBytes=" + segmentBytes + ")";
    }
}
