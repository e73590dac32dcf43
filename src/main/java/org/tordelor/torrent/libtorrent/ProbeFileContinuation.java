/*
 * Resumes TorrentSession.probeFile. It stores the outcome in result, sets the top bit of
 * resumeLabel, and calls probeFile on the owner with a null file and itself as the continuation.
 */
package org.tordelor.torrent.libtorrent;

import app.torrent2.TorrentFile;

public final class ProbeFileContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final TorrentSession owner;
    public int resumeLabel;
    public TorrentFile state;
    public TorrentSession repository;
    public Object result;

    public ProbeFileContinuation(TorrentSession torrentSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.owner.probeFile(null, this);
    }
}
