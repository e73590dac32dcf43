/*
 * Holds the locals of a suspended TorrentSession.resumeSession call so the call can pick up where
 * it stopped: key, handle, check job, info, layouts, request, closer, counters and a byte buffer.
 * When resumed, invokeSuspend stores the result, sets the sign bit of resumeState and re-enters
 * resumeSession with null arguments, passing itself so that the saved fields supply the values.
 */
package org.tordelor.torrent.libtorrent;

import app.background.FileLayout;
import org.libtorrent4j.TorrentHandle;
import org.libtorrent4j.TorrentInfo;
import app.cache2.ResourceCloser;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import layout.CacheLayout;
import app.torrent2.TorrentStreamRequest;

public final class SessionResumeContinuation extends ContinuationImpl {
    public String key;
    public TorrentHandle handle;
    public CheckJob job;
    public TorrentInfo info;
    public FileLayout layout;
    public CacheLayout cacheLayout;
    public Function0 block;
    public SuspendLambda suspendLambda;
    public TorrentSession activeSession;
    public TorrentStreamRequest request;

    public ResourceCloser closer;

    public int count;
    public int index;
    public int offset;
    public byte[] data;
    public Object result;
    public int resumeState;
    public final TorrentSession session;

    public SessionResumeContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the top bit, leaving the lower bits of resumeState
        // unchanged.
        this.resumeState |= Integer.MIN_VALUE;
        return this.session.resumeSession(null, null, null, null, null, null, null, null, null, this);
    }
}
