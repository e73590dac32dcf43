/*
 * Saved frame for the static TorrentSession4.trackPeers: session and the PeerTracker handle
 * survive suspension, and invokeSuspend stores the resumed value and calls trackPeers for owner
 * with this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TrackPeersContinuation
extends ContinuationImpl {
    public TorrentSession session;
    public PeerTracker handle;
    public Object result;
    public int label;
    public final TorrentSession owner;

    public TrackPeersContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.trackPeers(this.owner, null, this);
    }
}
