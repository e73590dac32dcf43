/*
 * Resumes TorrentSession.probeStream. On resumption it stores the outcome in data, sets the top
 * bit of resumeLabel, and calls probeStream again with null request arguments and itself as the
 * last argument, against the session given at construction.
 */
package org.tordelor.torrent.libtorrent;

import app.torrent2.TorrentStreamRequest;

public final class ProbeStreamContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object spilled;
    public Object data;
    public ManagerRegistration holder;
    public final TorrentSession repository;
    public int resumeLabel;
    public TorrentStreamRequest state;

    public ProbeStreamContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.repository = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.data = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return TorrentSession.probeStream(this.repository, null, null, this);
    }
}
