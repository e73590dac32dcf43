/*
 * Immutable pair of prefetched and target piece counts. equals compares both values, and toString
 * prints them as Progress(prefetchedPieces=..., targetPieces=...).
 */
package org.tordelor.torrent.libtorrent;

import text.FormatUtil;

public final class Progress {
    public final int prefetchedPieces;
    public final int targetPieces;

    public Progress(int prefetchedPieces, int targetPieces) {
        this.prefetchedPieces = prefetchedPieces;
        this.targetPieces = targetPieces;
    }

    public final int getPrefetchedPieces() {
        return this.prefetchedPieces;
    }

    public final int getTargetPieces() {
        return this.targetPieces;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Progress)) {
            return false;
        }
        Progress progress = (Progress) obj;
        if (this.prefetchedPieces != progress.prefetchedPieces) {
            return false;
        }
        return this.targetPieces == progress.targetPieces;
    }

    public final int hashCode() {
        // Integer.hashCode returns the value itself, so the pair (2, 5) hashes to 5 + 2 * 31 = 67,
        // and equal pairs always hash alike.
        return Integer.hashCode(this.targetPieces) + (Integer.hashCode(this.prefetchedPieces) * 31);
    }

    public final String toString() {
        return FormatUtil.formatTwoInts(this.prefetchedPieces, this.targetPieces, "Progress(prefetchedPieces=", ", targetPieces=", ")");
    }
}
