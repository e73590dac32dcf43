/*
 * Saved frame for TorrentSession.load. invokeSuspend re-enters load with this frame and lets
 * TorrentLoadException and TaskUnavailableException from it propagate to the caller.
 */
package org.tordelor.torrent.libtorrent;

import app.torrent2.TaskUnavailableException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation2
extends ContinuationImpl {
    public Object result;
    public int label;
    public final TorrentSession session;

    public LoadContinuation2(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) throws TorrentLoadException, TaskUnavailableException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.session.load(null, null, null, this);
    }
}
