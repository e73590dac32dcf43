/*
 * Immutable pair of an error code and the time in milliseconds at which it was heard, with value
 * equality on both fields. As a LengthProvider, getLength returns heardAtMs rather than any size
 * or count.
 */
package org.tordelor.torrent.libtorrent;

public final class TorrentErrorHeard implements LengthProvider {
    public final int error;
    public final long heardAtMs;

    public TorrentErrorHeard(int error, long heardAtMs) {
        this.error = error;
        this.heardAtMs = heardAtMs;
    }

    @Override
    public final long length() {
        return this.heardAtMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TorrentErrorHeard)) {
            return false;
        } else {
            TorrentErrorHeard that = (TorrentErrorHeard) other;
            // The error code is compared first, and the time is checked only when the codes match.
            if (this.error != that.error) {
                return false;
            } else {
                return this.heardAtMs == that.heardAtMs;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Adds 31 times the error hash to the heardAtMs hash, using the same two fields that
        // equals compares.
        return Long.hashCode(this.heardAtMs) + (Integer.hashCode(this.error) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("TorrentErrorHeard(error=");
        builder.append(this.error);
        builder.append(", heardAtMs=");
        builder.append(this.heardAtMs);
        builder.append(")");
        return builder.toString();
    }
}
