/*
 * Saved frame for TorrentSession.restore. Its fields keep owner, a TorrentState2 source, a
 * TorrentHandle target and a Lease across suspension, and invokeSuspend re-enters restore on
 * session with this frame.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.TorrentHandle;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RestoreContinuation
extends ContinuationImpl {
    public TorrentSession owner;
    public TorrentState2 source;
    public TorrentHandle target;
    public Lease mode;
    public Object result;
    public int label;
    public final TorrentSession session;

    public RestoreContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.session.restore(null, false, this);
    }
}
