/*
 * Resumption record for TorrentSession4.raiseRegionAndWait, with slots for a torrent and a
 * PieceRange. invokeSuspend saves the result, sets label's sign bit and re-enters
 * raiseRegionAndWait with a null range and itself.
 */
package org.tordelor.torrent.libtorrent;

import app.cache3.PieceRange;

public final class StateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession torrent;
    public PieceRange request;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public StateContinuation(TorrentSession torrentSession4, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.raiseRegionAndWait(null, this);
    }
}
