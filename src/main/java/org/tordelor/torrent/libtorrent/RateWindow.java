package org.tordelor.torrent.libtorrent;

/**
 * Holds two fixed 64-slot long arrays and a window start value, plus one static companion instance
 * shared by all instances.
 */
public final class RateWindow {
    private static final RateCalculatorCompanion Companion = new RateCalculatorCompanion();

    public final long[] hashes = new long[64];

    public final long[] weights = new long[64];
    public long windowStart;
}
