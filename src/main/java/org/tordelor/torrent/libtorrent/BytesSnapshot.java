/*
 * An immutable value holding three byte counts, returned as a PermitResponse. equals compares only
 * the three stored longs. hashCode and toString also fold in fixed values for fields this type
 * does not store: a flag that is always true and two reservations that are always null.
 */
package org.tordelor.torrent.libtorrent;

public final class BytesSnapshot implements PermitResponse {
    public final long shareBytes;
    public final long fullHeldAndRequestedBytes;
    public final long globalRetiredBytes;

    public BytesSnapshot(long shareBytes, long fullHeldAndRequestedBytes, long globalRetiredBytes) {
        this.shareBytes = shareBytes;
        this.fullHeldAndRequestedBytes = fullHeldAndRequestedBytes;
        this.globalRetiredBytes = globalRetiredBytes;
    }

    @Override
    public final boolean equals(Object other) {
        // The same reference returns true at once. Otherwise all three counts must match exactly.
        if (this != other) {
            if (!(other instanceof BytesSnapshot)) {
                return false;
            }
            BytesSnapshot o = (BytesSnapshot) other;
            if (this.shareBytes != o.shareBytes || this.fullHeldAndRequestedBytes != o.fullHeldAndRequestedBytes || this.globalRetiredBytes != o.globalRetiredBytes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // excludedWritersFenced is always true
        int result = Long.hashCode(this.shareBytes) * 31 + Boolean.hashCode(true);
        // For all-zero counts the chain runs 0*31+1231 = 1231, then 1231*31 = 38161, then 38161*31
        // = 1182991.
        result = result * 31 + Long.hashCode(this.fullHeldAndRequestedBytes);
        result = result * 31 + Long.hashCode(this.globalRetiredBytes);
        // the two reservation values are always null
        return result * 961;
    }

    @Override
    public final String toString() {
        // The text is labelled Shrunk and prints the fixed flag and reservations next to the three
        // stored counts.
        return "Shrunk(shareBytes=" + this.shareBytes + ", excludedWritersFenced=true, fullHeldAndRequestedBytes=" + this.fullHeldAndRequestedBytes + ", globalRetiredBytes=" + this.globalRetiredBytes + ", readReservationBytes=null, indexReservationBytes=null)";
    }
}
