/*
 * Saved frame for the suspending TorrentSession.cacheEntry, whose fields keep its locals alive
 * across suspension, including a key, two MutexHandle references and a ResourceCloser.
 */
package org.tordelor.torrent.libtorrent;

import app.cache2.ResourceCloser;
import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EntryCacheContinuation
extends ContinuationImpl {
    public TorrentSession cache;
    public Object first;
    public Object second;
    public Mutex entry;
    public String key;
    public ResourceCloser closer;
    public Mutex entryRef;
    public Object result;
    public int label;
    public final TorrentSession session;

    public EntryCacheContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is kept in result and label gets its sign bit before cacheEntry is
        // re-entered with this frame as its continuation, so it can pick up from the saved label.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TorrentSession.cacheEntry(this.session, null, null, this);
    }
}
