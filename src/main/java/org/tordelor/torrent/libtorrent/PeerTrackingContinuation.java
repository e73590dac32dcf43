/*
 * Resumes TorrentSession4.runPeerTracking. It stores the outcome in result, sets the top bit of
 * resumeLabel, and calls runPeerTracking on the owner with a null tracker argument and itself as
 * the continuation.
 */
package org.tordelor.torrent.libtorrent;

public final class PeerTrackingContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final TorrentSession owner;
    public int resumeLabel;
    public Object result;
    public TorrentSession service;
    public PeerTracker source;

    public PeerTrackingContinuation(TorrentSession torrentSession4, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = torrentSession4;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return TorrentSession.runPeerTracking(this.owner, null, this);
    }
}
