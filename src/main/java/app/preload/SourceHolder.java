/*
 * Pairs a player id (source) with its StatsListener allocator (sink) and keeps a mutable read
 * counter that starts at zero.
 */
package app.preload;

import androidx.media3.exoplayer.analytics.PlayerId;

import app.load.StatsListener;

public final class SourceHolder {
    public final PlayerId source;

    public final StatsListener sink;

    public int readCount;

    public SourceHolder(PlayerId source, StatsListener sink) {
        this.source = source;
        this.sink = sink;
    }
}
