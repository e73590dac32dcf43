/*
 * Immutable tally of pieces in four states (downloading, finished, queued and missing), with no
 * equality or string overrides.
 */
package org.tordelor.torrent.libtorrent;

public final class PieceCounts {
    public final int downloading;
    public final int finished;
    public final int queued;
    public final int missing;

    public PieceCounts(int downloading, int finished, int queued, int missing) {
        this.downloading = downloading;
        this.finished = finished;
        this.queued = queued;
        this.missing = missing;
    }
}
