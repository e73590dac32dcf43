/*
 * Keeps the session, torrent and candidate for a suspended TorrentSession.discover call; on
 * resumption it records the result, sets the sign bit of resumeState and calls discover again with
 * the owner, null and itself.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DiscoveryResumeContinuation extends ContinuationImpl {
    public TorrentSession session;
    public TorrentSession torrent;
    public TorrentSession candidate;
    public Object result;
    public int resumeState;
    public final TorrentSession owner;

    public DiscoveryResumeContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return TorrentSession.discover(this.owner, null, this);
    }
}
