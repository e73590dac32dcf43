/*
 * Saved frame for TorrentSession.collect. Its fields carry the torrent handle source, the stream
 * request, two generic values, a MutexHandle and a tag across suspension.
 */
package org.tordelor.torrent.libtorrent;

import kotlinx.coroutines.sync.Mutex;
import app.torrent2.TorrentStreamRequest;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation
extends ContinuationImpl {
    public TorrentSession cache;
    public TorrentHandleSource info;
    public TorrentStreamRequest peer;
    public Object first;
    public Object second;
    public Mutex entry;
    public String tag;
    public Object result;
    public int label;
    public final TorrentSession session;

    public CollectContinuation(TorrentSession session, ContinuationImpl completion) {
        super(completion);
        this.session = session;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The resumed value is kept in result, and collect is re-entered on the same session with
        // this frame as its continuation.
        return this.session.collect(null, null, null, this);
    }
}
