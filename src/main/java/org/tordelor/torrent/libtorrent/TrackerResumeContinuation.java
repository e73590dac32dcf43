/*
 * Holds the handle, state, active session, tracker URL and forced flag of a suspended
 * TorrentSession.resumeTracker call. On resumption it records the result, sets the sign bit of
 * resumeState and re-enters resumeTracker with null and false arguments plus itself, so the saved
 * fields supply the values.
 */
package org.tordelor.torrent.libtorrent;

import org.libtorrent4j.TorrentHandle;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TrackerResumeContinuation extends ContinuationImpl {
    public TorrentHandle handle;
    public TorrentState2 state;
    public TorrentSession activeSession;
    public String trackerUrl;
    public Object result;
    public int resumeState;
    public final TorrentSession owner;
    public boolean forced;

    public TrackerResumeContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.resumeTracker(null, null, null, false, null, this);
    }
}
