/*
 * Resumption record for TorrentSession4.startSession, with slots for a torrent, a StreamingJob and
 * an index. invokeSuspend saves the result, sets label's sign bit and re-enters startSession with
 * itself as the only argument, letting any IOException from that call pass straight out.
 */
package org.tordelor.torrent.libtorrent;

import java.io.IOException;

public final class RequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TorrentSession torrent;
    public kotlinx.coroutines.CompletableJob channel;
    public int index;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public RequestContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        try {
            return this.owner.startSession(this);
        } catch (IOException e) {
            // startSession declares IOException; it leaves unchanged, as from Kotlin's own frame.
            throw RequestContinuation.<RuntimeException>passOut(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T passOut(Throwable e) throws T {
        throw (T) e;
    }
}
