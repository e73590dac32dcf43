/*
 * Keeps the start time and window in nanoseconds for a suspended TorrentSession4.awaitReady call,
 * both as primitives and as a boxed start; on resumption it records the result, sets the sign bit
 * of resumeState and calls awaitReady with itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StallResumeContinuation extends ContinuationImpl {
    public Long boxedStartNs;
    public TorrentSession session;
    public Object result;
    public int resumeState;
    public final TorrentSession owner;
    public long startNs;
    public long windowNs;

    public StallResumeContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.awaitReady(this);
    }
}
