/*
 * Resumption record for TorrentSession4.startSession, with slots for a torrent, a StreamingJob and
 * an index. invokeSuspend saves the result, sets label's sign bit and re-enters startSession with
 * itself as the only argument, letting any IOException from that call pass straight out.
 */
package org.tordelor.torrent.libtorrent;

import app.tv.details.StreamingJob;
import java.io.IOException;

public final class RequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession torrent;
    public StreamingJob channel;
    public int index;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public RequestContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.startSession(this);
    }
}
