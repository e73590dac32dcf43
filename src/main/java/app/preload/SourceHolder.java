/*
 * Pairs an n_2 source with a b_2 sink and keeps a mutable read counter that starts at zero.
 */
package app.preload;

import i4.n_2;

import w4.b_2;

public final class SourceHolder {
    public final n_2 source;

    public final b_2 sink;

    public int readCount;

    public SourceHolder(n_2 source, b_2 sink) {
        this.source = source;
        this.sink = sink;
    }
}
