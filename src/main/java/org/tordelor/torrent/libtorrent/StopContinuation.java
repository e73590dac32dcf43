/*
 * Saved frame for TorrentSession4.runPlaybackLoop: owner survives suspension, and invokeSuspend
 * stores the resumed value and re-enters runPlaybackLoop for session with this frame.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopContinuation
extends ContinuationImpl {
    public TorrentSession owner;
    public Object result;
    public int label;
    public final TorrentSession session;

    public StopContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.runPlaybackLoop(this.session, this);
    }
}
