/*
 * An immutable pair of a position and an epoch. Two windows are equal only when both values match.
 * hashCode and toString also take account of an origin that is always null and is not stored.
 */
package org.tordelor.torrent.libtorrent;

public final class DeferredSeekWindow {
    public final long epoch;
    public final long position;

    /**
     * Position comes first and epoch second, the reverse of the order the fields are declared in.
     */
    public DeferredSeekWindow(long position, long epoch) {
        this.position = position;
        this.epoch = epoch;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof DeferredSeekWindow)) {
                return false;
            }
            DeferredSeekWindow o = (DeferredSeekWindow) other;
            if (this.position != o.position || this.epoch != o.epoch) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // the origin is always null and adds nothing but the last factor
        return (Long.hashCode(this.position) * 31 + Long.hashCode(this.epoch)) * 31;
    }

    @Override
    public final String toString() {
        return "DeferredSeekWindow(position=" + this.position + ", epoch=" + this.epoch + ", origin=null)";
    }
}
