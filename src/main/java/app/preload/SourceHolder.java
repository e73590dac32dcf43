/*
 * Pairs an n_2 source with a b_2 sink and keeps a mutable read counter that starts at zero.
 */
package app.preload;

import androidx.media3.exoplayer.analytics.PlayerId;

import androidx.media3.exoplayer.upstream.Allocator;

public final class SourceHolder {
    public final PlayerId source;

    public final Allocator sink;

    public int readCount;

    public SourceHolder(PlayerId source, Allocator sink) {
        this.source = source;
        this.sink = sink;
    }
}
