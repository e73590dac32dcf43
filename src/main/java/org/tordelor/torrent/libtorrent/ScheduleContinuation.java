/*
 * Saved frame for the static TorrentSession4.scheduleDeadline. It keeps owner and a timeout across
 * suspension, and its constructor accepts any Continuation as completion rather than only a
 * ContinuationImpl.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScheduleContinuation
extends ContinuationImpl {
    public TorrentSession owner;
    public long timeout;
    public Object result;
    public int label;
    public final TorrentSession session;

    public ScheduleContinuation(TorrentSession session, Continuation completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.scheduleDeadline(this.session, 0L, this);
    }
}
