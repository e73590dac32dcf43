/*
 * Saved frame for TorrentSession.waitForPiece, holding the TorrentCacheKey request, a MutexHandle
 * and a flag across suspension.
 */
package org.tordelor.torrent.libtorrent;

import app.cache2.TorrentCacheKey;
import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ApplyContinuation
extends ContinuationImpl {
    public Object result;
    public TorrentCacheKey request;
    public Mutex entry;
    public boolean flag;
    public Object value;
    public int label;
    public final TorrentSession owner;

    public ApplyContinuation(TorrentSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is stored in value, not in result, which holds a separately saved
        // local.
        this.value = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.waitForPiece(null, false, this);
    }
}
